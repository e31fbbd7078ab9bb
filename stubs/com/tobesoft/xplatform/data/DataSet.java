/*
 * Stand-in for com.tobesoft.xplatform.data.DataSet of the XPlatform server library, which no package
 * registry serves. Written from the calls the jcf library makes.
 */
package com.tobesoft.xplatform.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named table: ordered columns; current rows, each typed "inserted", "updated" or "normal" and
 * each with its original values (the saved data, indexed like the current rows: none for an
 * inserted row, the values before the change for an updated one); removed rows kept apart.
 */
public class DataSet {

	private final String name;

	private final List columns = new ArrayList();

	private final List rows = new ArrayList();

	private final List types = new ArrayList();

	private final List savedRows = new ArrayList();

	private final List removedRows = new ArrayList();

	public DataSet(String name, String alias) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addColumn(String name, int type, int size) {
		columns.add(new ColumnHeader(name, type, size));
	}

	/** Adds an empty current row of type "inserted" and returns its index. */
	public int newRow() {
		return newRow("inserted");
	}

	int newRow(String type) {
		rows.add(new HashMap());
		types.add(type);
		savedRows.add(new HashMap());
		return rows.size() - 1;
	}

	int newRemovedRow() {
		removedRows.add(new HashMap());
		return removedRows.size() - 1;
	}

	public void set(int row, String column, Object value) {
		((Map) rows.get(row)).put(column, value);
	}

	void setSaved(int row, String column, Object value) {
		((Map) savedRows.get(row)).put(column, value);
	}

	void setRemoved(int row, String column, Object value) {
		((Map) removedRows.get(row)).put(column, value);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public ColumnHeader getColumn(int index) {
		return (ColumnHeader) columns.get(index);
	}

	ColumnHeader getColumn(String name) {
		for (int i = 0; i < columns.size(); i++) {
			if (getColumn(i).getName().equals(name)) {
				return getColumn(i);
			}
		}
		throw new IllegalArgumentException("no column " + name + " in dataset " + this.name);
	}

	public int getRowCount() {
		return rows.size();
	}

	public String getRowTypeName(int row) {
		return (String) types.get(row);
	}

	public Object getObject(int row, String column) {
		return ((Map) rows.get(row)).get(column);
	}

	public int getRemovedRowCount() {
		return removedRows.size();
	}

	public Object getRemovedData(int row, String column) {
		return ((Map) removedRows.get(row)).get(column);
	}

	public int getSavedRowCount() {
		return savedRows.size();
	}

	public Object getSavedData(int row, String column) {
		return ((Map) savedRows.get(row)).get(column);
	}
}
