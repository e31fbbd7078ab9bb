/*
 * Request translator bound to the HttpServletRequest given to its constructor. Each of its four
 * lookups throws UnsupportedOperationException, and InChannel wraps only failures while fetching
 * the translator, so that exception reaches InChannel's callers unwrapped.
 */
package jcf.web;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * DefaultRequestTranslator
 */
public class DefaultRequestTranslator implements RequestTranslator {

	private HttpServletRequest request;
	
	public DefaultRequestTranslator (HttpServletRequest request) {
		this.request = request;
	}
	
	
	@Override
	public Object getDataSet(Class dataSetClass, String name) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public List getDataSetList(Class dataSetClass, String name) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public String getVariable(String name) {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

	@Override
	public Map getVariables() {
		throw new UnsupportedOperationException("Not yet implemented.");
	}

}
