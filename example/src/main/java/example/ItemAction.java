/*
 * A Struts 2 action that sends the items dataset back with its column metadata attached, plus a
 * count variable. fail always throws, so the error path can be exercised.
 */
package example;

import java.util.List;

import jcf.web.InChannel;
import jcf.web.OutChannel;

import com.opensymphony.xwork2.Action;

/**
 * Struts 2: reads the request through InChannel and answers through OutChannel.
 */
public class ItemAction {

	public String execute() {
		List items = InChannel.getDataSetList(Item.class, "items");
		OutChannel.setDataSet("items", Item.withMetadata(items));
		// count comes from the same list that is sent, so the two agree.
		OutChannel.setVariable("count", String.valueOf(items.size()));
		OutChannel.send();
		return Action.NONE;
	}

	public String fail() {
		throw new IllegalStateException("the example action failed on purpose");
	}
}
