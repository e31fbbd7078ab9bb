/*
 * Stand-in for com.tobesoft.xplatform.tx.HttpPlatformResponse of the XPlatform server library,
 * which no package registry serves. Written from the calls the jcf library makes.
 */
package com.tobesoft.xplatform.tx;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * A PlatformResponse that writes to an HTTP response with its content type and charset.
 */
public class HttpPlatformResponse extends PlatformResponse {

	private final HttpServletResponse response;

	public HttpPlatformResponse(HttpServletResponse response, String contentType, String charset) {
		super(null, contentType);
		this.response = response;
		if (charset != null) {
			this.charset = charset;
		}
	}

	protected OutputStream getOutputStream() throws IOException {
		response.setContentType(isZlib() ? "application/octet-stream" : "text/xml; charset=" + charset);
		return response.getOutputStream();
	}
}
