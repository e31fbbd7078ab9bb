/*
 * Runs a real DispatcherServlet over a static web context wired with annotation handler mapping,
 * an adapter carrying the custom argument resolver, bean-name view resolution and a
 * SimpleMappingExceptionResolver. The resolver supplies RowController's row lists, parameter map,
 * single beans and HttpCache from the request. Responses are parsed with answer() or as JSON. The
 * resolver's data mode is static, so xml-mode is switched on inside its one test and restored to
 * "parameterMap-mode" in tearDown. The tests cover both data modes, 304 answers for repeated GETs,
 * forwarding to a JSP and mapping of exceptions to ErrorCode and ErrorMsg.
 */
package jcf.web.ux.webplus;

import static jcf.web.ux.webplus.WebPlusTestSupport.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import jcf.exception.MessageException;
import jcf.web.ux.mybuilder.MybuilderChannelTest.Row;
import jcf.web.ux.webplus.mvc.HttpCache;
import jcf.web.ux.webplus.mvc.WebPlusArgumentResolver;
import jcf.web.ux.webplus.view.BusinessExceptionView;
import jcf.web.ux.webplus.view.DataAccessExceptionView;
import jcf.web.ux.webplus.view.DefaultExceptionView;
import jcf.web.ux.webplus.view.JSONView;
import jcf.web.ux.webplus.view.WebPlusView;
import jcf.xml.unmarshaller.XmlUnmarshalController;
import net.sf.ehcache.CacheManager;
import net.sf.json.JSONObject;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.core.MethodParameter;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.support.WebArgumentResolver;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.SimpleMappingExceptionResolver;
import org.springframework.web.servlet.mvc.annotation.AnnotationMethodHandlerAdapter;
import org.springframework.web.servlet.mvc.annotation.DefaultAnnotationHandlerMapping;
import org.springframework.web.servlet.view.BeanNameViewResolver;

/**
 * WebPlus with Spring MVC, wired as a web application's dispatcher context wires it.
 */
public class WebPlusMvcTest {

	@Controller
	public static class RowController {
		@RequestMapping("/rows")
		public ModelAndView rows(HttpCache cache, List<Row> row, Map params, String user, Row one) {
			ModelAndView mav = new ModelAndView("webPlusView", "row", row);
			mav.addObject("count", row.size() + "/" + params.size() + "/" + user + "/" + one.getRowStatus());
			return mav;
		}

		public void named(@RequestParam("one") Row first) {
		}

		@RequestMapping("/codes")
		public ModelAndView codes(HttpCache httpCache) {
			// Returning null when the cache reports "not modified" renders no view, which the test
			// sees as status 304 with an empty body.
			return httpCache.isNotModified("codes", null) ? null : new ModelAndView("jsonView", "code", Arrays.asList(new String[] { "A", "B" }));
		}

		@RequestMapping("/page")
		public ModelAndView page() {
			return new ModelAndView("pageView", "title", "rows");
		}

		@RequestMapping("/fail")
		public void fail(String kind) throws Exception {
			if ("message".equals(kind)) {
				throw new MessageException("error.stock", new Object[] { "pen" });
			} else if ("integrity".equals(kind)) {
				throw new DataIntegrityViolationException("duplicate");
			} else if ("sql".equals(kind)) {
				// The wrapped SQLException carries SQL state 42S02 and vendor code 942, which the
				// data-access error view reports.
				throw new DataRetrievalFailureException("select failed", new SQLException("table missing", "42S02", 942));
			}
			throw new IllegalStateException();
		}
	}

	private static CacheManager cacheManager;
	private DispatcherServlet dispatcher;
	private WebArgumentResolver resolver;

	@Before
	public void setUp() throws Exception {
		WebPlusTestSupport.registerXmlControllers();
		// The cache manager is static and created only on the first setUp, so the "ibatis" cache
		// is added once across all tests.
		if (cacheManager == null) {
			cacheManager = CacheManager.create();
			cacheManager.addCache("ibatis");
		}
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		MockServletContext servletContext = new MockServletContext();
		context.setServletContext(servletContext);
		context.registerSingleton("mapping", DefaultAnnotationHandlerMapping.class);
		// The resolver is kept in a field so a test can call resolveArgument directly, outside the
		// dispatcher.
		resolver = new WebPlusArgumentResolver();
		((WebPlusArgumentResolver) resolver).setXmlUnmarshalController(new XmlUnmarshalController());
		((WebPlusArgumentResolver) resolver).setCacheManager(cacheManager);
		context.registerSingleton("adapter", AnnotationMethodHandlerAdapter.class,
				new MutablePropertyValues().add("customArgumentResolvers", new WebArgumentResolver[] { resolver }));
		StaticMessageSource messages = context.getStaticMessageSource();
		// The business view fills {0} from the exception's arguments, giving "No stock left for
		// pen". Integrity violations are looked up under "exception." plus the simple class name.
		messages.addMessage("error.stock", Locale.getDefault(), "No stock left for {0}");
		messages.addMessage("exception.DataIntegrityViolationException", Locale.getDefault(), "integrity rule broken");
		context.registerSingleton("viewResolver", BeanNameViewResolver.class);
		// "dataset" is shared by the row view and all three exception views, so errors come back
		// in the same XML shape. pageView's ".jsp" URL makes it forward instead.
		MutablePropertyValues url = new MutablePropertyValues().add("url", "dataset");
		context.registerSingleton("webPlusView", WebPlusView.class, url);
		context.registerSingleton("pageView", WebPlusView.class, new MutablePropertyValues().add("url", "/rows.jsp"));
		context.registerSingleton("businessExceptionView", BusinessExceptionView.class, url);
		context.registerSingleton("dataAccessExceptionView", DataAccessExceptionView.class, url);
		context.registerSingleton("defaultExceptionView", DefaultExceptionView.class, url);
		context.registerSingleton("jsonView", JSONView.class);
		// MessageException goes to the business view and any DataAccessException subclass to the
		// data-access view. Everything else falls through to defaultExceptionView.
		Properties mappings = new Properties();
		mappings.setProperty(MessageException.class.getName(), "businessExceptionView");
		mappings.setProperty("org.springframework.dao.DataAccessException", "dataAccessExceptionView");
		context.registerSingleton("exceptionResolver", SimpleMappingExceptionResolver.class,
				new MutablePropertyValues().add("exceptionMappings", mappings).add("defaultErrorView", "defaultExceptionView"));
		context.registerSingleton("controller", RowController.class);
		dispatcher = new DispatcherServlet(context);
		// init has the dispatcher pick up the mapping, adapter, view resolver and exception
		// resolver from the context.
		dispatcher.init(new MockServletConfig(servletContext));
	}

	@After
	public void tearDown() {
		WebPlusArgumentResolver.setWebplusDataMode("parameterMap-mode");
	}

	private MockHttpServletResponse run(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		dispatcher.service(request, response);
		return response;
	}

	@Test
	public void rowsFromParameterArraysAnsweredAsDataset() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/rows");
		request.addParameter("name", new String[] { "pen", "ink" });
		request.addParameter("qty", new String[] { "2", "5" });
		// Together with user this gives four parameters, so params.size() is 4. On this path C and
		// D come out as lower-case "insert" and "delete".
		request.addParameter("crud", new String[] { "C", "D" });
		request.addParameter("user", "kim");
		Element dataset = answer(run(request));
		List rows = dataset.element("rows").elements("row");
		assertEquals("ink", ((Element) rows.get(1)).elementText("name"));
		assertEquals("5", ((Element) rows.get(1)).elementText("qty"));
		assertEquals("insert", ((Element) rows.get(0)).elementText("rowStatus"));
		assertEquals("delete", ((Element) rows.get(1)).elementText("rowStatus"));
		assertEquals("2/4/kim/insert", dataset.elementText("count"));
		assertEquals("0", dataset.elementText("ErrorCode"));
		// A bare GET still resolves every argument: an empty list, an empty map, a null user and a
		// non-null Row whose status is null.
		assertEquals("0/0/null/null", answer(run(new MockHttpServletRequest("GET", "/rows"))).elementText("count"));
	}

	@Test
	public void xmlModeReadsTheBodyOnceForEveryArgument() throws Exception {
		// In xml-mode the parameter map is empty, and the row with ID "one" has no crud, so count
		// reads "1/0/null/null".
		WebPlusArgumentResolver.setWebplusDataMode("xml-mode");
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/rows");
		request.setContentType("text/xml");
		request.setContent(("<root><rows ID=\"rows\"><row crud=\"C\"><name>pen</name><qty>2</qty></row></rows>"
				+ "<row ID=\"one\"><name>cap</name></row></root>").getBytes("UTF-8"));
		Element dataset = answer(run(request));
		assertEquals("pen", dataset.element("rows").element("row").elementText("name"));
		assertEquals("1/0/null/null", dataset.elementText("count"));
		// Resolving this signature after the dispatch has run still finds the ID "one" element and
		// returns its "cap" row.
		MethodParameter named = new MethodParameter(RowController.class.getMethod("named", new Class[] { Row.class }), 0);
		assertEquals("cap", ((Row) resolver.resolveArgument(named, new ServletWebRequest(request))).getName());
	}

	@Test
	public void repeatedGetIsNotModified() throws Exception {
		MockHttpServletResponse first = run(new MockHttpServletRequest("GET", "/codes"));
		assertEquals(200, first.getStatus());
		assertEquals("[\"A\",\"B\"]", JSONObject.fromObject(first.getContentAsString()).getString("code"));
		MockHttpServletRequest again = new MockHttpServletRequest("GET", "/codes");
		// Echoing the first response's Last-Modified as If-Modified-Since makes HttpCache report
		// the codes as unchanged.
		again.addHeader("If-Modified-Since", first.getDateHeader("Last-Modified"));
		MockHttpServletResponse second = run(again);
		assertEquals(304, second.getStatus());
		assertEquals("", second.getContentAsString());
	}

	@Test
	public void jspUrlIsForwarded() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/page");
		MockHttpServletResponse response = run(request);
		// A view URL ending in ".jsp" is forwarded, and the model entry "title" is exposed as a
		// request attribute.
		assertEquals("/rows.jsp", response.getForwardedUrl());
		assertEquals("rows", request.getAttribute("title"));
	}

	/**
	 * Sends a GET to /fail with the given kind and returns the parsed error answer.
	 */
	private Element fail(String kind) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/fail");
		request.setParameter("kind", kind);
		return answer(run(request));
	}

	@Test
	public void exceptionViews() throws Exception {
		Element business = fail("message");
		assertEquals("No stock left for pen", business.elementText("ErrorMsg"));
		// A business exception is reported with ErrorCode "-1".
		assertEquals("-1", business.elementText("ErrorCode"));
		assertEquals("integrity rule broken", fail("integrity").elementText("ErrorMsg"));
		Element sql = fail("sql");
		// The data-access view combines a fixed prefix, the SQLException message and, on a new
		// line, its SQL state. ErrorCode carries the vendor code 942.
		assertEquals("SQL 오류 - table missing\n42S02", sql.elementText("ErrorMsg"));
		assertEquals("942", sql.elementText("ErrorCode"));
		Element other = fail("other");
		// The default view reports the exception's simple class name with "-1" and writes no rows
		// element.
		assertEquals("IllegalStateException", other.elementText("ErrorMsg"));
		assertEquals("-1", other.elementText("ErrorCode"));
		assertNull(other.element("rows"));
	}
}
