package example;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelUtil;
import jcf.web.ResponseTranslator;
import jcf.web.ux.MultiDataSetDto;
import jcf.web.ux.trustform.TrustResponse;

import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Spring MVC: the arguments come from the request's channel, the model goes back through it.
 */
@Controller
public class ItemController {

	@RequestMapping("/items")
	public ModelMap echo(List<Item> items, Item one, String user) {
		ModelMap model = new ModelMap();
		model.put("items", items);
		model.put("one", one);
		model.put("user", user);
		model.put("count", String.valueOf(items.size()));
		return model;
	}

	/** XPlatform: XPlatformArgumentResolver fills every argument kind. */
	@RequestMapping("/xplatform/items")
	public ModelMap xplatformRows(List<Item> items, Map param, String user, Item one) {
		ModelMap model = new ModelMap("items", items);
		model.put("one", one);
		model.put("user", user);
		model.put("count", items.size() + "/" + param.size());
		return model;
	}

	/** XPlatform: a dataset's inserted, updated, deleted and original rows apart. */
	@RequestMapping("/xplatform/changes")
	public ModelMap changes(MultiDataSetDto items) {
		ModelMap model = new ModelMap("inserted", String.valueOf(items.getInsertDataSet().size()));
		model.put("updated", String.valueOf(items.getUpdataDataSet().size()));
		model.put("deleted", String.valueOf(items.getDeleteDataSet().size()));
		model.put("original", String.valueOf(items.getOrgDataSet().size()));
		return model;
	}

	/** Gauce: datasets go out as MetadataAwareLists, whose metadata gives the column sizes. */
	@RequestMapping("/gauce/items")
	public ModelMap gauceRows(List<Item> items) {
		return new ModelMap("items", Item.withMetadata(items));
	}

	/** Gauce first-row streaming (_IS_FIRSTROW=true, _DATASET_NAME): one row at a time. */
	@RequestMapping("/gauce/stream")
	public void stream(List<Item> items) {
		ResponseTranslator answer = ChannelUtil.getChannelContext().getResponseTranslator();
		answer.initFirstRow(Item.metadata());
		for (int i = 0; i < items.size(); i++) {
			answer.putFirstRow(items.get(i));
		}
		answer.closeFirstRow();
	}

	/** WebPlus through the channel: String answers are "record/field" variables. */
	@RequestMapping("/webplus/items")
	public ModelMap webPlusRows(List<Item> item) {
		ModelMap model = new ModelMap("item", item);
		model.put("result/count", String.valueOf(item.size()));
		return model;
	}

	/** A MyBuilder grid: the rows come back as the answer's one dataset. */
	@RequestMapping("/mybuilder/items")
	public ModelMap rows(List<Item> items) {
		return new ModelMap("items", items);
	}

	/** TrustForm has no request side: the controller writes the answer itself. */
	@RequestMapping("/form")
	public void form(HttpServletResponse response) {
		Map header = new HashMap();
		header.put("title", "codes");
		Map result = new LinkedHashMap();
		result.put("header", header);
		result.put("codes", Arrays.asList(new Code[] { new Code("A", "first"), new Code("B", "second") }));
		result.put("selected", new Code("B", "second"));
		new TrustResponse(response).send(result);
	}
}
