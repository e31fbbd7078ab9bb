/*
 * Stand-in for com.tobesoft.platform.data.DatasetList of the MiPlatform server library, which no
 * package registry serves. Written from the calls the jcf library makes.
 */
package com.tobesoft.platform.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The datasets of one message, in the order they were added.
 */
public class DatasetList {

	private final List datasets = new ArrayList();

	public void addDataset(Dataset dataset) {
		datasets.add(dataset);
	}

	public int size() {
		return datasets.size();
	}

	public Dataset get(int index) {
		return (Dataset) datasets.get(index);
	}

	public void printDatasets() {
		for (int i = 0; i < datasets.size(); i++) {
			System.out.println(datasets.get(i));
		}
	}
}
