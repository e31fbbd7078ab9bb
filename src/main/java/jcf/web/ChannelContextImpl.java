/*
 * Plain mutable holder for one channel's request, response, request and response translators and
 * metadata flag. ChannelContextHolder creates an empty instance for a thread that has none, so
 * each getter yields null, or false for the flag, until its setter runs. InChannel and OutChannel
 * then raise MultiChannelException on those nulls.
 */
package jcf.web;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ChannelContextImpl
 */
public class ChannelContextImpl implements Serializable, ChannelContext {
	
	private static Log log = LogFactory.getLog(ChannelContextImpl.class);
	
	/**
	 * Stays false unless setUseMetadata is called, which is also the state of every instance
	 * ChannelContextHolder creates.
	 */
	private boolean useMetadata = false;
	
	private HttpServletRequest request;
	private HttpServletResponse response;
	private RequestTranslator requestTranslator;
	private ResponseTranslator responseTranslator;
	
	@Override
	public HttpServletRequest getRequest() {
		return request;
	}


	/**
	 * Setters store whatever they get, null included, with no check.
	 */
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}


	@Override
	public HttpServletResponse getResponse() {
		return response;
	}


	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}


	@Override
	public RequestTranslator getRequestTranslator() {
		return requestTranslator;
	}


	public void setRequestTranslator(RequestTranslator requestTranslator) {
		this.requestTranslator = requestTranslator;
	}


	@Override
	public ResponseTranslator getResponseTranslator() {
		return responseTranslator;
	}


	public void setResponseTranslator(ResponseTranslator responseTranslator) {
		this.responseTranslator = responseTranslator;
	}


	@Override
	public boolean isUseMetadata() {
		return useMetadata;
	}


	public void setUseMetadata(boolean useMetadata) {
		this.useMetadata = useMetadata;
	}
	
}
