/*
 * Stand-in for com.tobesoft.xplatform.data.PlatformData of the XPlatform server library, which no package
 * registry serves. Written from the calls the jcf library makes.
 */
package com.tobesoft.xplatform.data;

/**
 * The variables and datasets of a message.
 */
public class PlatformData {

	private VariableList variableList = new VariableList();

	private DataSetList dataSetList = new DataSetList();

	public VariableList getVariableList() {
		return variableList;
	}

	public void setVariableList(VariableList variableList) {
		this.variableList = variableList;
	}

	public DataSetList getDataSetList() {
		return dataSetList;
	}

	public void setDataSetList(DataSetList dataSetList) {
		this.dataSetList = dataSetList;
	}

	/** The dataset of that name, or null. */
	public DataSet getDataSet(String name) {
		for (int i = 0; i < dataSetList.size(); i++) {
			if (dataSetList.get(i).getName().equals(name)) {
				return dataSetList.get(i);
			}
		}
		return null;
	}
}
