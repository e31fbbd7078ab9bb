/*
 * Renders SortTag's body once on a mock page and checks the sort link it writes. render builds a
 * root context with a Velocity engine that loads from the classpath, then a request under context
 * path /app that carries the query both as a query string and as parameters. A CURRENT_ACTION
 * attribute supplies the link target. The tag writes through MockBodyContent into a StringWriter,
 * whose trimmed text is compared.
 */
package jcf.web.taglib;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.ui.velocity.VelocityEngineFactoryBean;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class SortTagTest {

	private String render(String query) throws Exception {
		MockServletContext servletContext = new MockServletContext();
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		context.registerSingleton("velocityEngine", VelocityEngineFactoryBean.class,
				new MutablePropertyValues().add("resourceLoaderPath", "classpath:").add("preferFileSystemAccess", Boolean.FALSE));
		context.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);

		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/list.jsp");
		request.setContextPath("/app");
		request.setQueryString(query);
		// Every pair must have the form key=value; a pair without = would fail here with
		// ArrayIndexOutOfBoundsException.
		String[] pairs = query.split("&");
		for (int i = 0; i < pairs.length; i++) {
			request.addParameter(pairs[i].split("=")[0], pairs[i].split("=")[1]);
		}
		request.setAttribute("CURRENT_ACTION", "/list.do");
		StringWriter out = new StringWriter();
		SortTag tag = new SortTag();
		tag.setPageContext(new MockPageContext(servletContext, request));
		tag.setBodyContent(new MockBodyContent("Name", out));
		tag.setKey("name");
		tag.doAfterBody();
		return out.toString().trim();
	}

	@Test
	public void linkKeepsOtherParametersAndTogglesOrder() throws Exception {
		// When the current sortKey equals the tag's key name, the link switches asc to desc and
		// the label shows the current order; for another key the link asks for asc with a plain
		// label. In both cases page=2 is kept.
		assertEquals("<a href=\"/app/list.do?page=2&sortKey=name&sortOrder=desc\">Name (asc)</a>",
				render("page=2&sortKey=name&sortOrder=asc"));
		assertEquals("<a href=\"/app/list.do?page=2&sortKey=name&sortOrder=asc\">Name</a>",
				render("page=2&sortKey=qty&sortOrder=asc"));
	}
}
