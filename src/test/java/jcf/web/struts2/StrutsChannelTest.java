/*
 * Runs real Struts 2 dispatcher filters end to end on mock servlet objects, through a dispatch
 * helper that other channel tests also call. jsonRequest builds a JSON POST to an action path
 * under /struts, the dispatcher routes it to an action, and the test parses the JSON answer. One
 * test also collects the java.util.logging records of the execution-time interceptor; the other
 * checks the error answer of a failing action.
 */
package jcf.web.struts2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import jcf.util.debug.ActionExecutionTimeProfileInterceptor;
import jcf.web.data.json.JSONChannelFilterDispatcher;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

/**
 * Struts 2 dispatchers with the channel result and interceptor, as struts.xml wires them.
 */
public class StrutsChannelTest {

	/**
	 * Overload that supplies a new response and returns it so the caller can read what was
	 * written.
	 */
	static MockHttpServletResponse dispatch(Filter dispatcher, MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		dispatch(dispatcher, request, response);
		return response;
	}

	/**
	 * Each call initializes the dispatcher, runs one request and destroys the dispatcher in
	 * finally, so every dispatcher instance serves a single request and is torn down even when the
	 * action throws.
	 */
	public static void dispatch(Filter dispatcher, ServletRequest request, ServletResponse response) throws Exception {
		dispatcher.init(new MockFilterConfig(new MockServletContext()));
		try {
			dispatcher.doFilter(request, response, new MockFilterChain());
		} finally {
			dispatcher.destroy();
		}
	}

	static MockHttpServletRequest jsonRequest(String action, String body) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/struts/" + action + ".action");
		// The servlet path is set as well as the URI, because the mock request does not derive it
		// and action mapping reads it.
		request.setServletPath("/struts/" + action + ".action");
		request.addHeader("content-type", "application/json");
		request.setContent(body.getBytes("UTF-8"));
		return request;
	}

	@Test
	public void jsonDispatcherRunsActionThroughChannelAndTimesIt() throws Exception {
		final List messages = new ArrayList();
		Logger logger = Logger.getLogger(ActionExecutionTimeProfileInterceptor.class.getName());
		// FINE must be enabled for the interceptor's timing record to reach the handler; finally
		// removes the handler and resets the level, so other tests see the logger as before.
		logger.setLevel(Level.FINE);
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				messages.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		logger.addHandler(handler);
		try {
			MockHttpServletResponse response = dispatch(new JSONChannelFilterDispatcher(), jsonRequest("echo", "{\"user\":\"kim\"}"));
			JSONObject json = JSONObject.fromObject(response.getContentAsString());
			assertEquals("kim", json.getString("user"));
			// count is the size of the request's variables map, which holds only user, so it is 1.
			assertEquals("1", json.getString("count"));
		} finally {
			logger.removeHandler(handler);
			logger.setLevel(null);
		}
		assertEquals(1, messages.size());
		// Exactly one timing record is expected, and its text must begin with the execution-time
		// prefix and the full action method name.
		assertTrue((String) messages.get(0), ((String) messages.get(0)).startsWith("[Execution time] jcf.web.struts2.EchoAction.execute - "));
	}

	@Test
	public void errorResultSendsRootCause() throws Exception {
		MockHttpServletResponse response = dispatch(new JSONChannelFilterDispatcher(), jsonRequest("fail", "{}"));
		// The failing action throws an IllegalStateException that wraps an
		// IllegalArgumentException; the answer is expected to carry status 500, code -1 and the
		// innermost cause rather than the outer exception.
		assertEquals(500, response.getStatus());
		JSONObject json = JSONObject.fromObject(response.getContentAsString());
		assertEquals("-1", json.getString("errorCode"));
		assertEquals("java.lang.IllegalArgumentException: root cause", json.getString("errorMessage"));
	}
}
