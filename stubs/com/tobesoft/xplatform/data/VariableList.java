/*
 * Stand-in for com.tobesoft.xplatform.data.VariableList of the XPlatform server library, which no package
 * registry serves. Written from the calls the jcf library makes.
 */
package com.tobesoft.xplatform.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named variables in the order they were added.
 */
public class VariableList {

	private final Map variables = new LinkedHashMap();

	public void add(String name, Object value) {
		variables.put(name, value);
	}

	/** The variable's text, or null when there is no such variable or it is empty. */
	public String getString(String name) {
		Object value = variables.get(name);
		return value == null ? null : String.valueOf(value);
	}

	public int size() {
		return variables.size();
	}

	public List keyList() {
		return new ArrayList(variables.keySet());
	}
}
