package example;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jcf.exception.MessageException;
import jcf.web.ux.webplus.mvc.HttpCache;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.ModelAndView;

/**
 * WebPlus with Spring MVC: WebPlusArgumentResolver fills the arguments, the WebPlus views answer.
 */
@Controller
public class WebPlusController {

	@RequestMapping("/items")
	public ModelAndView items(List<Item> item, Map params) {
		ModelAndView mav = new ModelAndView("webPlusView", "item", item);
		mav.addObject("count", String.valueOf(item.size()));
		return mav;
	}

	/** Answers 304 to a repeated GET while the cached codes did not change. */
	@RequestMapping("/codes")
	public ModelAndView codes(HttpCache httpCache) {
		if (httpCache.isNotModified("codes", null)) {
			return null;
		}
		List codes = new ArrayList();
		codes.add(new Code("A", "first"));
		codes.add(new Code("B", "second"));
		return new ModelAndView("webPlusView", "code", codes);
	}

	@RequestMapping("/json")
	public ModelAndView json(List<Item> item) {
		return new ModelAndView("jsonView", "item", item);
	}

	/** kind=message, data or anything else: one exception view each. */
	@RequestMapping("/fail")
	public ModelAndView fail(String kind) {
		if ("message".equals(kind)) {
			throw new MessageException("error.stock", new Object[] { "pen" });
		} else if ("data".equals(kind)) {
			throw new DataIntegrityViolationException("duplicate item");
		}
		throw new IllegalStateException("the example failed on purpose");
	}
}
