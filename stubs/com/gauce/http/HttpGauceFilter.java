/*
 * Stand-in for the part of the Gauce server runtime that hands a web application Gauce requests
 * and responses (com.gauce.http); no package registry serves that runtime. Map it before the
 * library's filters.
 */
package com.gauce.http;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Wraps a request that carries the X-UIClient header (or parameter) and its response as
 * HttpGauceRequest and HttpGauceResponse; other requests pass unchanged.
 */
public class HttpGauceFilter implements Filter {

	public void init(FilterConfig filterConfig) {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		if (httpRequest.getHeader("X-UIClient") != null || httpRequest.getParameter("X-UIClient") != null) {
			request = new HttpGauceRequest(httpRequest);
			response = new HttpGauceResponse((HttpServletResponse) response);
		}
		chain.doFilter(request, response);
	}

	public void destroy() {
	}
}
