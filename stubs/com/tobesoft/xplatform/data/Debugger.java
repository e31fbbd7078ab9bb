/*
 * Stand-in for com.tobesoft.xplatform.data.Debugger of the XPlatform server library, which no package
 * registry serves. Written from the calls the jcf library makes.
 */
package com.tobesoft.xplatform.data;

/**
 * Describes a message for a log.
 */
public class Debugger {

	public String detail(PlatformData data) {
		if (data == null) {
			return "null";
		}
		StringBuffer sb = new StringBuffer("variables ").append(data.getVariableList().keyList());
		for (int i = 0; i < data.getDataSetList().size(); i++) {
			DataSet dataSet = data.getDataSetList().get(i);
			sb.append(", dataset ").append(dataSet.getName()).append(": ").append(dataSet.getRowCount()).append(" rows, ")
					.append(dataSet.getRemovedRowCount()).append(" removed");
		}
		return sb.toString();
	}
}
