/*
 * Reads the minQty request variable and selects the items whose quantity is at least that value
 * from an in-memory H2 database, ordered by name. It loads the rows into a ResultItem and sends
 * them under the dataset name items.
 */
package example;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import jcf.ui.miplatform.MiRequest;
import jcf.ui.miplatform.MiResponse;
import jcf.ui.miplatform.Result;
import jcf.ui.miplatform.ResultItem;

import org.apache.struts2.ServletActionContext;

import com.opensymphony.xwork2.Action;

/**
 * The older MiPlatform helpers: a ResultItem loaded from an in-memory database, sent with
 * MiResponse.send(Result).
 */
public class ResultItemAction {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes. INIT
	 * runs the classpath script items.sql each time a connection opens.
	 */
	private static final String URL = "jdbc:h2:mem:items;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:items.sql'";

	public String execute() throws Exception {
		String minQty = new MiRequest(ServletActionContext.getRequest()).getVariable("minQty");
		Connection connection = DriverManager.getConnection(URL);
		try {
			PreparedStatement statement = connection.prepareStatement("SELECT item_name, qty, price, made_on FROM item WHERE qty >= ? ORDER BY item_name");
			// If minQty is missing or not a number, parseInt throws NumberFormatException. The
			// finally block still closes the connection.
			statement.setInt(1, Integer.parseInt(minQty));
			ResultItem items = new ResultItem();
			items.setValue(statement.executeQuery(), 0, ResultItem.NOTRIM, ResultItem.NOTRIM);
			Result result = new Result();
			result.put("items", items);
			MiResponse.send(result);
		} finally {
			// Closing the connection also releases the statement and result set opened on it.
			connection.close();
		}
		return Action.NONE;
	}
}
