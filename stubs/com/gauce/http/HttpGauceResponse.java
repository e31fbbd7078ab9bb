/*
 * Stand-in for com.gauce.http.HttpGauceResponse of the Gauce server runtime, which no package registry serves.
 * Written from the calls the jcf library makes; the wire format is described in GauceDataSet.
 */
package com.gauce.http;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import com.gauce.GauceException;
import com.gauce.io.GauceOutputStream;

/**
 * A Gauce response: the servlet response with its answer stream.
 */
public class HttpGauceResponse extends HttpServletResponseWrapper {

	private GauceOutputStream gauceOutputStream;

	public HttpGauceResponse(HttpServletResponse response) {
		super(response);
	}

	public GauceOutputStream getGauceOutputStream() throws IOException {
		if (gauceOutputStream == null) {
			setContentType("text/plain; charset=UTF-8");
			gauceOutputStream = new GauceOutputStream(getWriter());
		}
		return gauceOutputStream;
	}

	public void addMessage(String message) {
		try {
			getGauceOutputStream().addMessage(message);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void addException(GauceException exception) {
		try {
			getGauceOutputStream().addException(exception);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
