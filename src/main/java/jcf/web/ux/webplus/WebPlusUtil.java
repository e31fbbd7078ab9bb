package jcf.web.ux.webplus;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelContextImpl;
import jcf.web.ChannelUtil;

public class WebPlusUtil {

	/**
	 * check this request request from the WebPlus client.
	 * 
	 * @param request
	 * @return boolean
	 */
	public static boolean isWebPlusRequest(HttpServletRequest request) {
		// The header match is a case-sensitive substring check. A request with no User-Agent
		// header is never treated as WebPlus.
		String agent = request.getHeader("User-Agent");
		
		if (agent != null && agent.indexOf("WebPlus") != -1)
			return true;

		return false;
	}

	/**
	 * WebPlus ChannelContext setting. This method is for the first part of
	 * using WebPlus
	 * 
	 * @param request
	 * @param response
	 */
	public static void initWebPlusRequestContext(HttpServletRequest request,
			HttpServletResponse response) {

		// Builds a new context that binds this request and response to the WebPlus translators,
		// with metadata enabled, and registers it through ChannelUtil.
		ChannelContextImpl channelContext = new ChannelContextImpl();

		channelContext.setRequest(request);
		channelContext.setResponse(response);

		WebPlusRequest webPlusRequest = new WebPlusRequest(request);
		WebPlusResponse webPlusResponse = new WebPlusResponse(response);

		channelContext.setRequestTranslator(webPlusRequest);
		channelContext.setResponseTranslator(webPlusResponse);
		channelContext.setUseMetadata(true);

		ChannelUtil.setChannelContext(channelContext);
	}

}
