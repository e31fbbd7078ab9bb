/*
 * An in-memory ResultSetMetaData filled column by column through setters. Names, types, type
 * names, display sizes, precisions and scales each live in their own array, sized by the column
 * count given at construction. Getters and setters both turn the 1-based JDBC column number into a
 * 0-based index. All other ResultSetMetaData questions get fixed answers: read-only, not writable,
 * case-sensitive, unknown nullability, and empty schema, table and catalog names.
 */
package jcf.util.metadata;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * 컬럼 정보를 담아 두는 ResultSetMetaData. 컬럼 번호는 JDBC와 같이 1부터 시작한다.
 */
public class ResultSetMetadataHolder implements ResultSetMetaData {

	private final String[] columnNames;

	private final int[] columnTypes;

	private final String[] columnTypeNames;

	private final int[] displaySizes;

	private final int[] precisions;

	private final int[] scales;

	/**
	 * The column count cannot change after construction. Entries never set stay null or 0.
	 */
	public ResultSetMetadataHolder(int columnCount) {
		columnNames = new String[columnCount];
		columnTypes = new int[columnCount];
		columnTypeNames = new String[columnCount];
		displaySizes = new int[columnCount];
		precisions = new int[columnCount];
		scales = new int[columnCount];
	}

	public void setColumnName(String columnName, int column) {
		// For a two-column holder, column 2 is stored at index 1. Column 0, or any column above
		// the count, throws ArrayIndexOutOfBoundsException.
		columnNames[column - 1] = columnName;
	}

	public void setColumnType(int columnType, int column) {
		columnTypes[column - 1] = columnType;
	}

	public void setColumnTypeName(String columnTypeName, int column) {
		columnTypeNames[column - 1] = columnTypeName;
	}

	public void setColumnDisplaySize(int displaySize, int column) {
		displaySizes[column - 1] = displaySize;
	}

	public void setPrecision(int precision, int column) {
		precisions[column - 1] = precision;
	}

	public void setScale(int scale, int column) {
		scales[column - 1] = scale;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column - 1];
	}

	/**
	 * There is no separate label, so the label is always the column name.
	 */
	public String getColumnLabel(int column) {
		return getColumnName(column);
	}

	public int getColumnType(int column) {
		return columnTypes[column - 1];
	}

	public String getColumnTypeName(int column) {
		return columnTypeNames[column - 1];
	}

	public int getColumnDisplaySize(int column) {
		return displaySizes[column - 1];
	}

	public int getPrecision(int column) {
		return precisions[column - 1];
	}

	public int getScale(int column) {
		return scales[column - 1];
	}

	public boolean isAutoIncrement(int column) {
		return false;
	}

	public boolean isCaseSensitive(int column) {
		return true;
	}

	public boolean isSearchable(int column) {
		return false;
	}

	public boolean isCurrency(int column) {
		return false;
	}

	public int isNullable(int column) {
		// columnNullableUnknown is the ResultSetMetaData constant for unknown nullability.
		return columnNullableUnknown;
	}

	public boolean isSigned(int column) {
		return false;
	}

	public String getSchemaName(int column) {
		return "";
	}

	public String getTableName(int column) {
		return "";
	}

	public String getCatalogName(int column) {
		return "";
	}

	public boolean isReadOnly(int column) {
		return true;
	}

	public boolean isWritable(int column) {
		return false;
	}

	public boolean isDefinitelyWritable(int column) {
		return false;
	}

	/**
	 * No Java class name is kept, so callers must rely on the type code or type name.
	 */
	public String getColumnClassName(int column) {
		return null;
	}

	/**
	 * There is nothing to unwrap, so unwrap always fails and isWrapperFor answers false for every
	 * interface.
	 */
	public Object unwrap(Class iface) throws SQLException {
		throw new SQLException("not a wrapper");
	}

	public boolean isWrapperFor(Class iface) {
		return false;
	}
}
