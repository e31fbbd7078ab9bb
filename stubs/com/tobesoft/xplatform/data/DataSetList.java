/*
 * Stand-in for com.tobesoft.xplatform.data.DataSetList of the XPlatform server library, which no package
 * registry serves. Written from the calls the jcf library makes.
 */
package com.tobesoft.xplatform.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The datasets of one message, in the order they were added.
 */
public class DataSetList {

	private final List dataSets = new ArrayList();

	public void add(DataSet dataSet) {
		dataSets.add(dataSet);
	}

	public int size() {
		return dataSets.size();
	}

	public DataSet get(int index) {
		return (DataSet) dataSets.get(index);
	}
}
