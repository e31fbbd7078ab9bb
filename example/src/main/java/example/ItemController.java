package example;

import java.util.List;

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
}
