/*
 * Stand-in for com.tobesoft.xplatform.tx.HttpPlatformRequest of the XPlatform server library,
 * which no package registry serves. Written from the calls the jcf library makes; the body is the
 * stand-in's XML format (see data.XPlatformXml).
 */
package com.tobesoft.xplatform.tx;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.springframework.util.FileCopyUtils;

import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.XPlatformXml;

/**
 * Reads an XPlatform message from a request body.
 */
public class HttpPlatformRequest {

	private final HttpServletRequest request;

	private final String charset;

	private PlatformData data = new PlatformData();

	/** The format may be null: the stand-in reads its one XML format. */
	public HttpPlatformRequest(HttpServletRequest request, String format, String charset) {
		this.request = request;
		this.charset = charset;
	}

	/** An empty body gives empty data. */
	public void receiveData() throws PlatformException {
		try {
			if (charset != null && request.getCharacterEncoding() == null) {
				request.setCharacterEncoding(charset);
			}
			String body = FileCopyUtils.copyToString(request.getReader());
			if (body.trim().length() > 0) {
				data = XPlatformXml.read(new SAXReader().read(new java.io.StringReader(body)));
			}
		} catch (IOException e) {
			throw new PlatformException("the request can't be read", e);
		} catch (DocumentException e) {
			throw new PlatformException("not an XPlatform message", e);
		}
	}

	public PlatformData getData() {
		return data;
	}
}
