/*
 * Stand-in for com.tobesoft.platform.PlatformResponse of the MiPlatform server library, which no
 * package registry serves. Written from the calls the jcf library makes; the answer is the
 * stand-in's XML format (see data.PlatformXml), zlib-deflated for method ZLIB_COMP.
 */
package com.tobesoft.platform;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.PlatformXml;
import com.tobesoft.platform.data.VariableList;

/**
 * Writes a MiPlatform message to a response.
 */
public class PlatformResponse {

	private final HttpServletResponse response;

	private final String charset;

	private boolean compress;

	private boolean base64Chunked = true;

	public PlatformResponse(HttpServletResponse response, int method, String charset) {
		this.response = response;
		this.charset = charset == null ? "UTF-8" : charset;
		this.compress = method == PlatformRequest.ZLIB_COMP;
	}

	public void disableCompress() {
		compress = false;
	}

	public void setBase64Chunked(boolean base64Chunked) {
		this.base64Chunked = base64Chunked;
	}

	public void sendData(VariableList variables, DatasetList datasets) throws IOException {
		response.setContentType(compress ? "application/octet-stream" : "text/xml; charset=" + charset);
		OutputStream out = response.getOutputStream();
		if (compress) {
			out = new DeflaterOutputStream(out);
		}
		OutputFormat format = new OutputFormat();
		format.setEncoding(charset);
		new XMLWriter(out, format).write(PlatformXml.write(variables, datasets, base64Chunked));
		out.flush();
		if (compress) {
			((DeflaterOutputStream) out).finish();
		}
	}
}
