/*
 * Struts 2 filter that, for requests whose User-Agent marks a MiPlatform client, installs a
 * channel context holding a MiRequest and a MiResponse before dispatching, and removes it
 * afterwards. Other requests are dispatched unchanged. Unlike
 * MiplatformUtil.initMiplatformRequestContext, it never reads _chunked_enable and never calls
 * setChunkedEnable.
 */
package jcf.web.ux.miplatform;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.web.ChannelContextHolder;
import jcf.web.ChannelContextImpl;
import jcf.web.ChannelUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.dispatcher.FilterDispatcher;

public class MiplatformChannelIntegrationFilterDispatcher extends FilterDispatcher {

	private static final Log LOG = LogFactory.getLog(MiplatformChannelIntegrationFilterDispatcher.class);
	
	@Override
	public void doFilter(
			ServletRequest req, 
			ServletResponse res, 
			FilterChain chain) throws IOException, ServletException {
		
		if(MiplatformUtil.isMiplatformRequest((HttpServletRequest)req)){
			initRequestContext((HttpServletRequest)req, (HttpServletResponse)res);
			try {
				super.doFilter(req, res, chain);
			} finally {
				// Removes the context installed by initRequestContext once dispatching returns or throws.
				resetRequestContext();
			}
		}else{
			super.doFilter(req, res, chain);
			
		}
	}
	
	/**
	 * The MiRequest created here parses nothing until a translator method first reads from it.
	 */
	private void initRequestContext(HttpServletRequest request, HttpServletResponse response) {

		ChannelContextImpl channelContext = new ChannelContextImpl();
		channelContext.setRequest(request);
		channelContext.setResponse(response);
		MiRequest miRequest = new MiRequest(request);
		MiResponse miResponse = new MiResponse(response);
		channelContext.setRequestTranslator(miRequest);
		channelContext.setResponseTranslator(miResponse);
		channelContext.setUseMetadata(true);
		
		ChannelUtil.setChannelContext(channelContext);
	}
	
	private void resetRequestContext() {
		ChannelContextHolder.remove();
	}
}
