/*
 * Stand-in for com.tobesoft.platform.data.Dataset of the MiPlatform server library, which no
 * package registry serves. Written from the calls the jcf library makes.
 */
package com.tobesoft.platform.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named table: ordered columns, current rows each with a status ("insert" or "update"), and
 * deleted rows kept apart.
 */
public class Dataset {

	private final String name;

	private final List columns = new ArrayList();

	private final List rows = new ArrayList();

	private final List statuses = new ArrayList();

	private final List deletedRows = new ArrayList();

	public Dataset(String name, String charset) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addColumn(String id, short type, int size) {
		columns.add(new ColumnInfo(id, type, size));
	}

	/** Adds an empty current row with status "insert" and returns its index. */
	public int appendRow() {
		return appendRow("insert");
	}

	int appendRow(String status) {
		rows.add(new HashMap());
		statuses.add(status);
		return rows.size() - 1;
	}

	int appendDeletedRow() {
		deletedRows.add(new HashMap());
		return deletedRows.size() - 1;
	}

	public void setColumn(int row, String id, Variant value) {
		((Map) rows.get(row)).put(id, value);
	}

	public void setColumn(int row, String id, String value) {
		setColumn(row, id, (Object) value);
	}

	public void setColumn(int row, String id, byte[] value) {
		setColumn(row, id, (Object) value);
	}

	private void setColumn(int row, String id, Object value) {
		setColumn(row, id, new Variant(ColumnInfo.toVariantType(getColumnInfo(id).getColumnType()), value));
	}

	void setDeleteColumn(int row, String id, Variant value) {
		((Map) deletedRows.get(row)).put(id, value);
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getDeleteRowCount() {
		return deletedRows.size();
	}

	public String getRowStatus(int row) {
		return (String) statuses.get(row);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String getColumnID(int index) {
		return getColumnInfo(index).getColumnID();
	}

	public ColumnInfo getColumnInfo(int index) {
		return (ColumnInfo) columns.get(index);
	}

	ColumnInfo getColumnInfo(String id) {
		for (int i = 0; i < columns.size(); i++) {
			if (getColumnID(i).equals(id)) {
				return getColumnInfo(i);
			}
		}
		throw new IllegalArgumentException("no column " + id + " in dataset " + name);
	}

	public Variant getColumn(int row, String id) {
		return cell((Map) rows.get(row), id);
	}

	public Variant getDeleteColumn(int row, String id) {
		return cell((Map) deletedRows.get(row), id);
	}

	private Variant cell(Map row, String id) {
		Variant value = (Variant) row.get(id);
		return value != null ? value : new Variant(ColumnInfo.toVariantType(getColumnInfo(id).getColumnType()), null);
	}

	public String toString() {
		return name + ": " + columns.size() + " columns, " + rows.size() + " rows, " + deletedRows.size() + " deleted";
	}
}
