/*
 * Stand-in for com.tobesoft.platform.data.PlatformData of the MiPlatform server library, which no
 * package registry serves. Written from the calls the jcf library makes.
 */
package com.tobesoft.platform.data;

/**
 * The variables and datasets of a received message.
 */
public class PlatformData {

	private final VariableList variableList;

	private final DatasetList datasetList;

	public PlatformData(VariableList variableList, DatasetList datasetList) {
		this.variableList = variableList;
		this.datasetList = datasetList;
	}

	public VariableList getVariableList() {
		return variableList;
	}

	/** The dataset of that name, or null. */
	public Dataset getDataset(String name) {
		for (int i = 0; i < datasetList.size(); i++) {
			if (datasetList.get(i).getName().equals(name)) {
				return datasetList.get(i);
			}
		}
		return null;
	}

	public String toString() {
		return variableList.getVariableMap() + " " + datasetList.size() + " datasets";
	}
}
