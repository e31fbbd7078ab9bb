/*
 * Exercises MiRequest, ResultItem and MiResponse against a five-row H2 table and a request message
 * borrowed from the channel test. newResponse installs a MockHttpServletResponse in the Struts
 * action context, and sent parses what was written to it back into PlatformData. Every test that
 * sends must call newResponse first.
 */
package jcf.ui.miplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import jcf.model.GenericModel;
import jcf.web.ux.miplatform.MiPlatformIntegrationException;
import jcf.web.ux.miplatform.MiplatformChannelTest;
import jcf.web.ux.mybuilder.MybuilderChannelTest.Row;

import org.apache.struts2.ServletActionContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.opensymphony.xwork2.ActionContext;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.PlatformData;
import com.tobesoft.platform.data.PlatformXml;

public class MiPlatformHelpersTest {

	private static Connection connection;

	@BeforeClass
	public static void createTable() throws Exception {
		// The in-memory database has no close delay, so it lives only while this connection stays
		// open for the whole class.
		connection = DriverManager.getConnection("jdbc:h2:mem:helpers");
		Statement statement = connection.createStatement();
		statement.execute("CREATE TABLE row_data (name VARCHAR(10), qty INT, price DECIMAL(5,2))");
		// Row b has a NULL price, so the tests can check how a null decimal converts.
		statement.execute("INSERT INTO row_data VALUES ('a', 1, 1.50), ('b', 2, NULL), ('c', 3, 3.25), ('d', 4, 4.00), ('e', 5, 5.00)");
	}

	@AfterClass
	public static void close() throws Exception {
		connection.close();
	}

	private ResultSet query() throws Exception {
		// With qty >= 1 every row matches, so each call returns all five rows, a to e.
		PreparedStatement statement = connection.prepareStatement("SELECT name, qty, price FROM row_data WHERE qty >= ? ORDER BY qty");
		statement.setInt(1, 1);
		return statement.executeQuery();
	}

	private PlatformData sent() throws Exception {
		return PlatformXml.read(new StringReader(new String(((MockHttpServletResponse) ServletActionContext.getResponse()).getContentAsByteArray(), "UTF-8")));
	}

	private void newResponse() {
		// Each send gets a new context and response, so output from an earlier send does not mix
		// into the next one.
		ActionContext.setContext(new ActionContext(new java.util.HashMap()));
		ServletActionContext.setResponse(new MockHttpServletResponse());
	}

	/** The channel test's message without its rowStatus column, which these helpers would read as data. */
	private static final String MESSAGE = MiplatformChannelTest.MESSAGE.replace("<column id=\"rowStatus\" type=\"1\"/>", "");

	@Test
	public void requestHelpersReadVariablesObjectsAndModels() throws Exception {
		MiRequest request = new MiRequest(MiplatformChannelTest.request(MESSAGE));
		assertEquals("kim", request.getVariable("user"));
		GenericModel variables = request.getVariables();
		assertEquals("kim", variables.get("user"));
		// extractObject returns a single row, here the INSERT row named pen.
		Row first = (Row) request.extractObject(Row.class.getName(), "rows");
		assertEquals("pen", first.getName());
		assertEquals("INSERT", first.getRowStatus());
		List rows = request.extractObjectList(Row.class.getName(), "rows");
		// The list starts with a DELETE row of qty 7, not the row that extractObject returned.
		assertEquals("DELETE", ((Row) rows.get(0)).getRowStatus());
		assertEquals(7, ((Row) rows.get(0)).getQty());
		assertEquals("UPDATE", ((Row) rows.get(2)).getRowStatus());
		// A dataset name missing from the message gives null rather than an exception.
		assertNull(request.extractObject(Row.class.getName(), "missing"));
	}

	@Test
	public void genericModelsKeepTheVariantTypes() throws Exception {
		Dataset rows = PlatformXml.read(new StringReader(MESSAGE)).getDataset("rows");
		List models = MiRequest.getGenericModelList(rows);
		// The same message gives two models here, while extractObjectList returned at least three
		// rows.
		assertEquals(2, models.size());
		GenericModel pen = (GenericModel) models.get(0);
		assertEquals("pen", pen.get("name"));
		assertEquals(new Integer(2), pen.get("qty"));
		assertEquals(new BigDecimal("1.5"), pen.get("price"));
		// Numbers keep their types as Integer and BigDecimal, and the day column arrives as
		// java.util.Date.
		assertEquals(java.util.Date.class, pen.get("day").getClass());
	}

	@Test
	public void resultItemLoadsPagesAndSends() throws Exception {
		ResultItem all = new ResultItem();
		all.setValue(query(), 0, ResultItem.NOTRIM, ResultItem.NOTRIM);
		assertEquals(5, all.getRowSize());
		assertEquals(3, all.getColumnSize());
		// Column numbers start at 1, so column 1 is name.
		assertEquals("name", all.getValueColumnsName(1));
		all.moveCursorToLastRow();
		// Row positions also start at 1, so the last of five rows is at position 5.
		assertEquals(5, all.getCurrentRowPosition());
		try {
			// Moving past the last row throws MiPlatformIntegrationException instead of returning
			// false.
			all.next();
			fail();
		} catch (MiPlatformIntegrationException expected) {
		}
		// getItem takes the row and then the column, both counted from 1, so row 3, column 1 is c.
		assertEquals("c", all.getItem(3, 1));
		assertEquals(3, all.getIntItem(3, 2));
		List beans = all.toValueObjectList(Row.class);
		assertEquals(5, beans.size());
		assertEquals("c", ((Row) beans.get(2)).getName());
		assertEquals(new BigDecimal("3.25"), ((Row) beans.get(2)).getPrice());
		// The NULL price of row b stays null in the bean.
		assertNull(((Row) beans.get(1)).getPrice());

		ResultItem page = new ResultItem();
		// Both paging arguments are 2, and the page holds the third and fourth rows, c and d.
		page.setPagedValue(query(), "2", "2", ResultItem.NOTRIM);
		assertEquals(2, page.getRowSize());
		assertEquals("c", page.getItem(1, 1));

		ResultSet more = query();
		more.next();
		// After one next the cursor is on row a, and addRow appends it after the page rows, giving
		// c, d, a.
		page.addRow(more, ResultItem.NOTRIM);
		assertEquals(3, page.getRowSize());
		assertEquals("c", page.getItem(1, 1));
		assertEquals("a", page.getItem(3, 1));

		newResponse();
		Result result = new Result();
		result.put("rows", page);
		MiResponse.send(result);
		Dataset sent = sent().getDataset("rows");
		assertEquals(3, sent.getRowCount());
		// The sent Dataset counts rows from 0, so index 1 is d, the second row.
		assertEquals("d", sent.getColumn(1, "name").getString());
		// The price keeps the two decimal places of DECIMAL(5,2), so it arrives as 4.00 and not 4.
		assertEquals(new BigDecimal("4.00"), sent.getColumn(1, "price").getCurrency());
	}

	@Test
	public void resultItemTrimsCharsAndPrintsEveryType() throws Exception {
		ResultItem item = new ResultItem();
		// Only the fourth argument is TRIM, and the CHAR(4) value comes back as a without its
		// padding.
		item.setValue(connection.createStatement().executeQuery(
				"SELECT CAST(name AS CHAR(4)) AS code, TIMESTAMP '2026-01-31 10:30:00' AS at FROM row_data WHERE qty = 1"), 0,
				ResultItem.NOTRIM, ResultItem.TRIM);
		// toString prints a TIMESTAMP column as yyyy-MM-dd HH:mm:ss.
		assertTrue(item.toString().contains("2026-01-31 10:30:00"));
		assertEquals("a", item.getItem(1, 1));
	}

	@Test
	public void responseStaticsWriteToTheStrutsResponse() throws Exception {
		newResponse();
		// Each static call writes a whole message, so a new response is installed before each one.
		MiResponse.successWithCodeMessage("1", "saved");
		assertEquals("saved", sent().getVariableList().getValueAsString("ErrorMsg"));
		newResponse();
		MiResponse.error("E1", "failed");
		assertEquals("E1", sent().getVariableList().getValueAsString("ErrorCode"));
		newResponse();
		// sendFileInfo writes one row, with filename and filecontent columns, under the given
		// dataset name.
		MiResponse.sendFileInfo("file", "a.txt", new byte[] { 1, 2, 3 });
		Dataset file = sent().getDataset("file");
		assertEquals("a.txt", file.getColumn(0, "filename").getString());
		assertArrayEquals(new byte[] { 1, 2, 3 }, file.getColumn(0, "filecontent").getBinary());
	}
}
