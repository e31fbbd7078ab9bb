/*
 * Exercises MultiChannelHandlingFilter against a Spring root context holding one
 * ChannelHandlerImpl, whose providers are two header-matching test providers and a JSON provider.
 * startFilter builds that context and initializes the filter from it. setUp keeps the handler so
 * tests can change its default channel and force-init setting. The run helper sends a request
 * through the filter, checks inside the chain that the channel context holds that same request,
 * checks after the chain that the context was cleared, and reports which test provider's init ran.
 * Tests cover the order of choice, case-insensitive agent matching, JSON selection, the no-channel
 * failure and cleanup when the chain throws.
 */
package jcf.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelContextHolder;
import jcf.web.ChannelContextImpl;
import jcf.web.ChannelUtil;
import jcf.web.MultiChannelException;
import jcf.web.data.json.JSONChannelProvider;
import jcf.web.data.json.JSONRequest;
import jcf.web.ux.AbstractChannelProvider;
import jcf.web.ux.ChannelHandlerImpl;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class MultiChannelHandlingFilterTest {

	/**
	 * Test provider that claims a request only when its X-Client header equals its agent name, and
	 * records in chosen that its init ran, so a test can tell which channel the filter picked.
	 */
	static class NamedProvider extends AbstractChannelProvider {
		/**
		 * Null until init runs; setUp creates new providers for each test, so a value here always
		 * comes from the current test.
		 */
		String chosen;

		NamedProvider(String agent) {
			setAgentParameter(agent);
		}

		public boolean support(HttpServletRequest request) {
			// equals is called on the agent name, which the constructor always sets, so a request
			// without the header gives false rather than an exception.
			return getAgentParameter().equals(request.getHeader("X-Client"));
		}

		public void init(HttpServletRequest request, HttpServletResponse response) {
			// Installs a new channel context bound to this request; run's chain compares it by
			// identity with the request it sent.
			ChannelContextImpl context = new ChannelContextImpl();
			context.setRequest(request);
			ChannelUtil.setChannelContext(context);
			chosen = getAgentParameter();
		}
	}

	private MultiChannelHandlingFilter filter;
	private ChannelHandlerImpl handler;
	private NamedProvider a;
	private NamedProvider b;

	/**
	 * The filter as a web application starts it: one ChannelHandlerImpl bean, with these providers,
	 * in the root context.
	 */
	public static MultiChannelHandlingFilter startFilter(MockServletContext servletContext, Object[] providers) throws ServletException {
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		context.setServletContext(servletContext);
		// The handler bean gets the providers as a list in the order given, and that order is the
		// order the tests rely on when more than one provider could apply.
		context.registerSingleton("channelHandler", ChannelHandlerImpl.class,
				new MutablePropertyValues().add("channelProviders", Arrays.asList(providers)));
		context.refresh();
		// Publishing the refreshed context as the root web application context must happen before
		// filter.init, because the filter is configured from this servlet context.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		MultiChannelHandlingFilter filter = new MultiChannelHandlingFilter();
		filter.init(new MockFilterConfig(servletContext));
		return filter;
	}

	@Before
	public void setUp() throws ServletException {
		a = new NamedProvider("alpha");
		b = new NamedProvider("beta");
		filter = startFilter(new MockServletContext(), new Object[] { a, b, new JSONChannelProvider() });
		// The cast relies on the filter handing back the ChannelHandlerImpl that startFilter
		// registered, so tests can reconfigure the live handler.
		handler = (ChannelHandlerImpl) filter.getChannelHandler();
	}

	private String run(MockHttpServletRequest request) throws Exception {
		// Kept in a final local so the anonymous chain can check by identity that the filter made
		// this request the current one.
		final ServletRequest sent = request;
		filter.doFilter(request, new MockHttpServletResponse(), new FilterChain() {
			public void doFilter(ServletRequest req, ServletResponse res) {
				assertSame(sent, ChannelUtil.getChannelContext().getRequest());
			}
		});
		// Runs after doFilter returns, so it proves the filter resets the holder instead of
		// leaving the request on the thread.
		assertNull("context cleared after the chain", ChannelContextHolder.getContext().getRequest());
		// Only one provider's init runs per request, so the non-null chosen names the channel;
		// null means neither test provider was used.
		return a.chosen != null ? a.chosen : b.chosen;
	}

	@Test
	public void supportWinsOverAgentParameter() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("X-Client", "beta");
		request.setParameter("_mci_agent", "alpha");
		// The header matches beta's support while the parameter names alpha; beta winning shows
		// that support is asked before _mci_agent.
		assertEquals("beta", run(request));
	}

	@Test
	public void agentParameterIgnoresCase() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("_mci_agent", "ALPHA");
		// No header matches, so the choice falls to the parameter, and ALPHA selecting the
		// provider named alpha shows the match ignores case.
		assertEquals("alpha", run(request));
	}

	@Test
	public void jsonContentTypeSelectsJsonChannel() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/x");
		request.setContentType("application/json");
		request.addHeader("content-type", "application/json");
		filter.doFilter(request, new MockHttpServletResponse(), new FilterChain() {
			public void doFilter(ServletRequest req, ServletResponse res) {
				// Only the class of the installed translator is checked: a JSON content type is
				// expected to give a JSONRequest.
				assertEquals(JSONRequest.class, ChannelUtil.getChannelContext().getRequestTranslator().getClass());
			}
		});
	}

	@Test
	public void defaultChannelThenForceInit() throws Exception {
		// With no header or parameter, the default channel beta is used; with the default cleared
		// and force-init on, the filter throws MultiChannelException; with force-init off, the
		// same empty request passes through without error.
		handler.setDefaultChannel(b);
		assertEquals("beta", run(new MockHttpServletRequest()));
		handler.setDefaultChannel(null);
		try {
			run(new MockHttpServletRequest());
			fail();
		} catch (MultiChannelException expected) {
		}
		handler.setForceInit(false);
		filter.doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), new MockFilterChain());
	}

	@Test
	public void contextClearedWhenChainThrows() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setParameter("_mci_agent", "beta");
		try {
			filter.doFilter(request, new MockHttpServletResponse(), new FilterChain() {
				public void doFilter(ServletRequest req, ServletResponse res) throws IOException {
					throw new IOException("business failure");
				}
			});
			fail();
		} catch (IOException expected) {
		}
		// init ran for beta before the chain threw, and the next check shows the context is still
		// cleared on the exception path.
		assertSame("beta", b.chosen);
		assertNull(ChannelContextHolder.getContext().getRequest());
	}
}
