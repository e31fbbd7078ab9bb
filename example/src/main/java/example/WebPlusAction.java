package example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jcf.web.InChannel;
import jcf.web.OutChannel;

import org.apache.struts2.ServletActionContext;

import com.opensymphony.xwork2.Action;
import com.opensymphony.xwork2.ActionContext;

/**
 * WebPlus with Struts 2 (webplus.dataset.mode=struts2-inteceptor): "load" puts the rows it loaded
 * into the action context and chains to "items", where WebPlusMciInterceptor marshals them onto
 * the request and the action reads them through InChannel.
 */
public class WebPlusAction {

	public String load() {
		String[] names = ServletActionContext.getRequest().getParameterValues("name");
		List items = new ArrayList();
		for (int i = 0; i < names.length; i++) {
			Item item = new Item();
			item.setName(names[i]);
			item.setQty(i + 1);
			items.add(item);
		}
		HashMap variables = new HashMap();
		variables.put("user", ServletActionContext.getRequest().getParameter("user"));
		ActionContext.getContext().put("item", items);
		ActionContext.getContext().put("variable", variables);
		return "loaded";
	}

	public String execute() {
		List items = InChannel.getDataSetList(Item.class, "item");
		OutChannel.setDataSet("item", items);
		OutChannel.setVariable("result/user", InChannel.getVariable("user"));
		OutChannel.setVariable("result/count", String.valueOf(items.size()));
		OutChannel.send();
		return Action.NONE;
	}
}
