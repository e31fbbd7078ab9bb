/*
 * Stand-in for com.tobesoft.platform.data.VariableList of the MiPlatform server library, which no
 * package registry serves. Written from the calls the jcf library makes.
 */
package com.tobesoft.platform.data;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named variables in the order they were added; a name added again replaces its value.
 */
public class VariableList {

	private final Map variables = new LinkedHashMap();

	public void addVariable(String name, Object value) {
		variables.put(name, value instanceof Variant ? value : new Variant(8, value));
	}

	public Variant getVariable(String name) {
		return (Variant) variables.get(name);
	}

	/** The variable's plain value, or null when there is no such variable. */
	public String getValueAsString(String name) {
		Variant variant = getVariable(name);
		return variant == null ? null : variant.toString();
	}

	public int size() {
		return variables.size();
	}

	public Map getVariableMap() {
		return variables;
	}

	public void printVariables() {
		for (Iterator names = variables.keySet().iterator(); names.hasNext();) {
			String name = (String) names.next();
			System.out.println(name + "=" + variables.get(name));
		}
	}
}
