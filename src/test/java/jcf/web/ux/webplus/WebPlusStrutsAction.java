/*
 * load stores two Row beans under "row" and a user map under "variable" in the ActionContext.
 * execute reads them back through InChannel, echoes the rows and the user variable through
 * OutChannel and sends the answer itself.
 */
package jcf.web.ux.webplus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jcf.web.InChannel;
import jcf.web.OutChannel;
import jcf.web.ux.mybuilder.MybuilderChannelTest.Row;

import com.opensymphony.xwork2.ActionContext;

/**
 * Test actions: "load" puts a dataset and variables into the action context, "items" reads them
 * through InChannel behind WebPlusMciInterceptor.
 */
public class WebPlusStrutsAction {

	public String load() {
		List rows = new ArrayList();
		// Row i gets name "row"+i and qty i, so the two rows are row1/1 and row2/2.
		for (int i = 1; i <= 2; i++) {
			Row row = new Row();
			row.setName("row" + i);
			row.setQty(i);
			rows.add(row);
		}
		HashMap variables = new HashMap();
		variables.put("user", "kim");
		ActionContext.getContext().put("row", rows);
		ActionContext.getContext().put("variable", variables);
		return "loaded";
	}

	public String execute() {
		List rows = InChannel.getDataSetList(Row.class, "row");
		OutChannel.setDataSet("row", rows);
		// The slash nests the echoed value under a result record, the form the output channel
		// requires for variable names.
		OutChannel.setVariable("result/user", InChannel.getVariable("user"));
		OutChannel.send();
		// The answer is already written by send(), so returning null tells the framework to run no
		// result.
		return null;
	}
}
