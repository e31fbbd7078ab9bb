/*
 * Stand-in for com.gauce.http.HttpGauceRequest of the Gauce server runtime, which no package registry serves.
 * Written from the calls the jcf library makes; the wire format is described in GauceDataSet.
 */
package com.gauce.http;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import com.gauce.io.GauceInputStream;

/**
 * A Gauce request: the servlet request with its datasets.
 */
public class HttpGauceRequest extends HttpServletRequestWrapper {

	private GauceInputStream gauceInputStream;

	public HttpGauceRequest(HttpServletRequest request) {
		super(request);
	}

	public GauceInputStream getGauceInputStream() throws IOException {
		if (gauceInputStream == null) {
			gauceInputStream = new GauceInputStream(getReader());
		}
		return gauceInputStream;
	}
}
