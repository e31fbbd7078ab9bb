/*
 * Stand-in for com.tobesoft.platform.PlatformRequest of the MiPlatform server library, which no
 * package registry serves. Written from the calls the jcf library makes; the body is the
 * stand-in's XML format (see data.PlatformXml).
 */
package com.tobesoft.platform;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import com.tobesoft.platform.data.PlatformData;
import com.tobesoft.platform.data.PlatformXml;

/**
 * Reads a MiPlatform message from a request body.
 */
public class PlatformRequest {

	public static final int ZLIB_COMP = 2;

	public static final int XML = 3;

	private final HttpServletRequest request;

	private final String charset;

	private PlatformData platformData;

	public PlatformRequest(HttpServletRequest request, String charset) {
		this.request = request;
		this.charset = charset;
	}

	public void receiveData() throws IOException {
		if (charset != null && request.getCharacterEncoding() == null) {
			request.setCharacterEncoding(charset);
		}
		platformData = PlatformXml.read(request.getReader());
	}

	public PlatformData getPlatformData() {
		return platformData;
	}
}
