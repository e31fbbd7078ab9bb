/*
 * Stand-in for com.tobesoft.platform.data.ColumnInfo of the MiPlatform server library, which no
 * package registry serves. Written from the calls the jcf library makes.
 */
package com.tobesoft.platform.data;

/**
 * A dataset column: id, type (1 string, 2 integer, 4 decimal, 8 date, 9 binary, 12 read as a
 * string) and size.
 */
public class ColumnInfo {

	private final String columnID;

	private final short columnType;

	private final int size;

	ColumnInfo(String columnID, short columnType, int size) {
		this.columnID = columnID;
		this.columnType = columnType;
		this.size = size;
	}

	/** The variant type code that values of a column type carry. */
	static int toVariantType(short columnType) {
		switch (columnType) {
		case 2:
			return 3;
		case 4:
			return 6;
		case 8:
			return 7;
		case 9:
			return 16384;
		default:
			return 8;
		}
	}

	public String getColumnID() {
		return columnID;
	}

	public short getColumnType() {
		return columnType;
	}

	int getSize() {
		return size;
	}

	public String getColumnTypeStr() {
		switch (columnType) {
		case 2:
			return "INTEGER";
		case 4:
			return "DECIMAL";
		case 8:
			return "DATE";
		case 9:
			return "BLOB";
		default:
			return "STRING";
		}
	}
}
