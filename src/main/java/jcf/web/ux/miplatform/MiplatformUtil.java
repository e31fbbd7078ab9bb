/*
 * Static helpers that recognise MiPlatform clients and install the per-request channel context
 * their translators use.
 */
package jcf.web.ux.miplatform;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelContextImpl;
import jcf.web.ChannelUtil;

public class MiplatformUtil {

	/**
	 * Case-sensitive substring test on User-Agent. A missing header counts as a non-MiPlatform
	 * request.
	 */
	public static boolean isMiplatformRequest(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		if (agent != null && agent.indexOf("MiPlatform") != -1) return true;
		return false;
	}
	
	public static void initMiplatformRequestContext(HttpServletRequest request, HttpServletResponse response) {

		ChannelContextImpl channelContext = new ChannelContextImpl();
		channelContext.setRequest(request);
		channelContext.setResponse(response);
		MiRequest miRequest = new MiRequest(request);
		MiResponse miResponse = new MiResponse(response);
		channelContext.setRequestTranslator(miRequest);
		channelContext.setResponseTranslator(miResponse);
		channelContext.setUseMetadata(true);
		
		// Only the value false, in any case, turns chunked sending off. An absent parameter or any
		// other value leaves MiResponse untouched.
		String chunkedParam = request.getParameter("_chunked_enable");
		if(null != chunkedParam && "false".equalsIgnoreCase(chunkedParam)){
			miResponse.setChunkedEnable(false);
		}
		// The context is published only after both translators and the chunked flag are
		// configured.
		ChannelUtil.setChannelContext(channelContext);
	}
}
