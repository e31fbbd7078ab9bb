/*
 * Stand-in for com.tobesoft.xplatform.tx.PlatformResponse of the XPlatform server library, which
 * no package registry serves. Written from the calls the jcf library makes; the answer is the
 * stand-in's XML format (see data.XPlatformXml), zlib-deflated for "PlatformZlib".
 */
package com.tobesoft.xplatform.tx;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.XPlatformXml;

/**
 * Writes an XPlatform message to a stream: "PlatformXml", or "PlatformZlib" (as content type or
 * protocol type) for deflated XML. Verbose output is indented.
 */
public class PlatformResponse {

	private OutputStream out;

	private String contentType;

	private boolean zlib;

	private boolean verbose;

	private PlatformData data;

	protected String charset = "UTF-8";

	public PlatformResponse(OutputStream out, String contentType) {
		this.out = out;
		setContentType(contentType);
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void addProtocolType(String protocolType) {
		zlib = zlib || "PlatformZlib".equals(protocolType);
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setData(PlatformData data) {
		this.data = data;
	}

	protected boolean isZlib() {
		return zlib || "PlatformZlib".equals(contentType);
	}

	protected OutputStream getOutputStream() throws IOException {
		return out;
	}

	/** Writes and flushes; the stream stays open. */
	public void sendData() throws PlatformException {
		try {
			OutputStream stream = getOutputStream();
			DeflaterOutputStream deflater = isZlib() ? new DeflaterOutputStream(stream) : null;
			OutputFormat format = verbose ? OutputFormat.createPrettyPrint() : new OutputFormat();
			format.setEncoding(charset);
			XMLWriter writer = new XMLWriter(deflater != null ? deflater : stream, format);
			writer.write(XPlatformXml.write(data));
			writer.flush();
			if (deflater != null) {
				deflater.finish();
			}
			stream.flush();
		} catch (IOException e) {
			throw new PlatformException("the answer can't be written", e);
		}
	}
}
