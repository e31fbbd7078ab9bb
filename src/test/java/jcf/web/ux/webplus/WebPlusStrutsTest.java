/*
 * Checks that, in interceptor request mode, a Struts action dispatched through the JSON channel
 * filter answers an XML dataset built from what the WebPlus request context holds. The test
 * registers the XML controller beans, switches the static request mode, binds the mock request and
 * response to the context, then dispatches and parses the response body. tearDown puts back the
 * default mode and clears the channel context, because both are static and would otherwise carry
 * into later tests.
 */
package jcf.web.ux.webplus;

import static org.junit.Assert.assertEquals;

import java.util.List;

import jcf.web.ChannelUtil;
import jcf.web.data.json.JSONChannelFilterDispatcher;
import jcf.web.struts2.StrutsChannelTest;

import org.dom4j.Element;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class WebPlusStrutsTest {

	@After
	public void tearDown() throws Exception {
		WebPlusTestSupport.setRequestMode(WebPlusRequest.WEBPLUS_DEFAULT_MODE);
		ChannelUtil.resetChannelContext();
	}

	@Test
	public void interceptorModeReadsWhatTheContextHolds() throws Exception {
		WebPlusTestSupport.registerXmlControllers();
		WebPlusTestSupport.setRequestMode(WebPlusRequest.WEBPLUS_INTERCEPTOR_MODE);
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/webplus/load.action");
		request.setServletPath("/webplus/load.action");
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The context has to be bound before dispatch, since in this mode the action reads the
		// request from it and not from the dispatcher's arguments.
		WebPlusUtil.initWebPlusRequestContext(request, response);

		StrutsChannelTest.dispatch(new JSONChannelFilterDispatcher(), request, response);
		Element dataset = WebPlusTestSupport.answer(response);
		List rows = dataset.element("rows").elements("row");
		assertEquals(2, rows.size());
		assertEquals("row2", ((Element) rows.get(1)).elementText("name"));
		assertEquals("2", ((Element) rows.get(1)).elementText("qty"));
		assertEquals("kim", dataset.element("result").elementText("user"));
	}
}
