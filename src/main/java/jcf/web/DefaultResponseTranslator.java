/*
 * Response translator bound to the HttpServletResponse given to its constructor. Every error,
 * send, success and set method throws UnsupportedOperationException, and OutChannel wraps only
 * failures while fetching the translator, so that exception reaches OutChannel's callers as is.
 * The three first-row methods, by contrast, return without doing anything.
 */
package jcf.web;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jcf.util.metadata.ResultSetMetadataHolder;

/**
 * DefaultResponseTranslator
 */
public class DefaultResponseTranslator implements ResponseTranslator {

	private HttpServletResponse response;
	
	/**
	 * The response is kept as given, with no null check.
	 */
	public DefaultResponseTranslator(HttpServletResponse response) {
		this.response = response;
	}

	
	@Override
	public void error(String msgCode, String msg) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public void error(String msgCode) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public void error() {
		throw new UnsupportedOperationException("Not yet implemented.");
	}
	
	@Override
	public void error(Exception e) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public void send(Map datasets, Map variables) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public void send(Map dataSetMap) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public void send() {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public void setDataSet(String name, Object obj) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public void setDataSets(Map datasets) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public void setVariable(String name, String value) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public void setVariables(Map variables) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public void success(String msgCode, String msg) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public void success(String msgCode) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public void success() {
		throw new UnsupportedOperationException("Not yet implemented.");
	}
	
	/**
	 * Accepts any metadata holder, null included, and returns at once; with putFirstRow and
	 * closeFirstRow this lets a first-row sequence run through without error while nothing is
	 * written to the response.
	 */
	@Override
	public void initFirstRow(ResultSetMetadataHolder resultSetMetadataHolder) {
		
	}
	
	@Override
	public void putFirstRow(Object record) {
		
	}
	
	@Override
	public void closeFirstRow() {
		
	}
}
