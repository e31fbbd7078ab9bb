/*
 * Detects XPlatform clients by their User-Agent header and binds a channel context with XPlatform
 * request and response translators for the current request.
 */
package jcf.web.ux.xplatform;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelContextImpl;
import jcf.web.ChannelUtil;

public class XPlatformUtil {
	
	/**
	 * 
	 * @param request
	 * @return true if request agent contains 'XPLATFORM' else false 
	 */
	public static boolean isXPlatformRequest(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		// Case-sensitive substring test; a missing header counts as not XPlatform.
		if(agent!=null && agent.indexOf("XPLATFORM")!=-1) return true;
		return false;
	}
	
	public static void initXPlatformRequestContext(HttpServletRequest request, HttpServletResponse response) {
		ChannelContextImpl channelContext = new ChannelContextImpl();
		channelContext.setRequest(request);
	    channelContext.setResponse(response);
	    // Only stores the servlet request; the body is parsed on the first getter call.
	    XPlatformRequest xpRequest = new XPlatformRequest(request);
	    XPlatformResponse xpResponse = new XPlatformResponse(response);
	    channelContext.setRequestTranslator(xpRequest);
	    channelContext.setResponseTranslator(xpResponse);
	    channelContext.setUseMetadata(true);
	    ChannelUtil.setChannelContext(channelContext);
	}
}
