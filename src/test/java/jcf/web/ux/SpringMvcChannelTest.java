/*
 * Wires the Spring MVC path as a web application would: the multi-channel filter with a JSON
 * provider in the root context, and a child DispatcherServlet context with annotation mapping, an
 * adapter using MultiChannelArgumentResolver, MultiChannelViewResolver and ItemController. post
 * sends a JSON body through the filter, whose chain ends at the dispatcher, then parses the
 * written answer. Each such test covers both the binding of controller arguments from the channel
 * and the writing of the returned model as JSON. The last two tests call the resolvers directly.
 */
package jcf.web.ux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import jcf.web.ChannelUtil;
import jcf.web.data.json.JSONChannelProvider;
import jcf.web.data.json.JSONChannelTest.Item;
import jcf.web.filter.MultiChannelHandlingFilter;
import jcf.web.filter.MultiChannelHandlingFilterTest;
import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.core.MethodParameter;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.support.WebArgumentResolver;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.mvc.annotation.AnnotationMethodHandlerAdapter;
import org.springframework.web.servlet.mvc.annotation.DefaultAnnotationHandlerMapping;

/**
 * The Spring MVC path as a web application wires it: filter, argument resolver, view resolver.
 */
public class SpringMvcChannelTest {

	@Controller
	public static class ItemController {
		@RequestMapping("/items")
		public ModelMap echo(List<Item> items, Item one, String user, Map params) {
			ModelMap model = new ModelMap();
			model.put("items", items);
			model.put("one", one);
			model.put("user", user);
			// A null entry is kept in the model; the test expects it written as JSON null and
			// counted among the five keys.
			model.put("missing", null);
			// With two items and one variable this gives 2/1.
			model.put("count", String.valueOf(items.size()) + "/" + params.size());
			return model;
		}

		@RequestMapping("/copy")
		public ModelMap copy(Item item) {
			return new ModelMap("item", item);
		}

		@RequestMapping("/typed")
		public ModelMap typed(int qty, Integer rank, List<Map<String, Object>> items) {
			// rank must be bound, since a null would throw on intValue, and items must not be
			// empty; with qty 2 and rank 3 the sum is 5.
			return new ModelMap("sum", String.valueOf(qty + rank.intValue())).addAttribute("first", items.get(0).get("name"));
		}

		public void named(@RequestParam("user") String who) {
		}
	}

	private MultiChannelHandlingFilter filter;
	private DispatcherServlet dispatcher;

	@Before
	public void setUp() throws Exception {
		MockServletContext servletContext = new MockServletContext();
		// Reuses the filter test's startFilter, so the same servlet context now holds the root
		// context that the MVC context below takes as parent.
		filter = MultiChannelHandlingFilterTest.startFilter(servletContext, new Object[] { new JSONChannelProvider() });

		StaticWebApplicationContext mvc = new StaticWebApplicationContext();
		// This lookup reads the root context attribute that startFilter stored, so it must come
		// after that call.
		mvc.setParent(WebApplicationContextUtils.getWebApplicationContext(servletContext));
		mvc.setServletContext(servletContext);
		mvc.registerSingleton("mapping", DefaultAnnotationHandlerMapping.class);
		mvc.registerSingleton("adapter", AnnotationMethodHandlerAdapter.class, new MutablePropertyValues().add(
				"customArgumentResolvers", new WebArgumentResolver[] { new MultiChannelArgumentResolver() }));
		mvc.registerSingleton("viewResolver", MultiChannelViewResolver.class);
		mvc.registerSingleton("controller", ItemController.class);
		// The servlet takes this ready context instead of building its own, and init with the same
		// servlet context completes its setup.
		dispatcher = new DispatcherServlet(mvc);
		dispatcher.init(new MockServletConfig(servletContext));
	}

	private JSONObject post(String uri, String body) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", uri);
		request.addHeader("content-type", "application/json");
		request.setContent(body.getBytes("UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A MockFilterChain holding a servlet calls that servlet at the end of the chain, so the
		// dispatcher runs while the filter's channel context is active.
		filter.doFilter(request, response, new MockFilterChain(dispatcher));
		return JSONObject.fromObject(response.getContentAsString());
	}

	@Test
	public void argumentsFromChannelAndModelAsAnswer() throws Exception {
		JSONObject json = post("/items", "{\"items\":[{\"name\":\"pen\",\"qty\":2},{\"name\":\"ink\",\"qty\":5}],"
				+ "\"one\":{\"name\":\"cap\",\"qty\":1},\"user\":\"kim\"}");
		assertEquals("ink", json.getJSONArray("items").getJSONObject(1).getString("name"));
		assertEquals("cap", json.getJSONObject("one").getString("name"));
		assertEquals("kim", json.getString("user"));
		assertEquals("2/1", json.getString("count"));
		assertEquals("null", String.valueOf(json.get("missing")));
		// The five keys are items, one, user, missing and count.
		assertEquals(5, json.size());
	}

	@Test
	public void beanWithoutDatasetIsFilledFromVariables() throws Exception {
		JSONObject json = post("/copy", "{\"name\":\"cup\",\"qty\":3}");
		assertEquals("cup", json.getJSONObject("item").getString("name"));
		assertEquals(3, json.getJSONObject("item").getInt("qty"));
	}

	@Test
	public void numbersAndListsOfMapsAreBound() throws Exception {
		JSONObject json = post("/typed", "{\"qty\":2,\"rank\":3,\"items\":[{\"name\":\"pen\"}]}");
		assertEquals("5", json.getString("sum"));
		assertEquals("pen", json.getString("first"));
	}

	@Test
	public void requestParamNamesTheVariable() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/named");
		request.addHeader("content-type", "application/json");
		request.setContent("{\"user\":\"kim\"}".getBytes("UTF-8"));
		// Calls the provider directly to set up a channel context on this thread without a filter;
		// finally resets it so later tests start without a channel.
		new JSONChannelProvider().init(request, new MockHttpServletResponse());
		try {
			MethodParameter parameter = new MethodParameter(ItemController.class.getMethod("named", new Class[] { String.class }), 0);
			// Index 0 is the who parameter; the value must come from the variable named by the
			// annotation, not from the Java parameter name.
			assertEquals("kim", new MultiChannelArgumentResolver().resolveArgument(parameter, new ServletWebRequest(request)));
		} finally {
			ChannelUtil.resetChannelContext();
		}
	}

	@Test
	public void viewResolverStandsAsideWithoutChannel() throws Exception {
		// With no channel context on the thread, the resolver returns null so that other view
		// resolvers can act.
		assertNull(new MultiChannelViewResolver().resolveViewName("items", null));
	}
}
