/*
 * Plain holder for four lists of row maps, named for inserted, updated, deleted and original rows;
 * each getter and setter only reads or replaces its list reference.
 */
package jcf.web.ux;

import java.util.List;
import java.util.Map;

public class MultiDataSetDto {
	/**
	 * All four lists stay null until set, and the raw Map gives rows no key or value types.
	 */
	private List<Map> insertDataSet;
	private List<Map> updataDataSet;
	private List<Map> deleteDataSet;
	private List<Map> orgDataSet;

	public List<Map> getInsertDataSet() {
		return insertDataSet;
	}

	public void setInsertDataSet(List<Map> insertDataSet) {
		this.insertDataSet = insertDataSet;
	}

	public List<Map> getUpdataDataSet() {
		return updataDataSet;
	}

	public void setUpdataDataSet(List<Map> updataDataSet) {
		this.updataDataSet = updataDataSet;
	}

	public List<Map> getDeleteDataSet() {
		return deleteDataSet;
	}

	public void setDeleteDataSet(List<Map> deleteDataSet) {
		this.deleteDataSet = deleteDataSet;
	}

	public List<Map> getOrgDataSet() {
		return orgDataSet;
	}

	public void setOrgDataSet(List<Map> orgDataSet) {
		this.orgDataSet = orgDataSet;
	}
	
}
