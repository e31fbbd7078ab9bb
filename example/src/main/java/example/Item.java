/*
 * A bean for one row of the items dataset, with name, qty and rowStatus properties. Its static
 * helpers describe the name and qty columns as ResultSetMetadataHolder metadata, and wrap a list
 * of rows in a MetadataAwareList that carries that metadata.
 */
package example;

import java.sql.Types;
import java.util.List;

import jcf.util.metadata.MetadataAwareList;
import jcf.util.metadata.ResultSetMetadataHolder;

/**
 * The example's value object: one row of the "items" dataset.
 */
public class Item {

	private String name;

	private int qty;

	private String rowStatus;

	/** The columns of an items dataset, for answers that need metadata (Gauce). */
	public static ResultSetMetadataHolder metadata() {
		// There are two columns, numbered from 1 as in JDBC. rowStatus has no column here, and
		// display size and scale stay 0 for both columns.
		ResultSetMetadataHolder holder = new ResultSetMetadataHolder(2);
		holder.setColumnName("name", 1);
		holder.setColumnType(Types.VARCHAR, 1);
		holder.setColumnTypeName("VARCHAR", 1);
		holder.setPrecision(20, 1);
		holder.setColumnName("qty", 2);
		holder.setColumnType(Types.NUMERIC, 2);
		holder.setColumnTypeName("NUMBER", 2);
		holder.setPrecision(10, 2);
		return holder;
	}

	/**
	 * The returned list reads and writes through to items without copying it, and every call
	 * builds new metadata.
	 */
	public static MetadataAwareList withMetadata(List items) {
		MetadataAwareList list = new MetadataAwareList(items);
		list.setMetadata(metadata());
		return list;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getQty() {
		return qty;
	}

	public void setQty(int qty) {
		this.qty = qty;
	}

	public String getRowStatus() {
		return rowStatus;
	}

	public void setRowStatus(String rowStatus) {
		this.rowStatus = rowStatus;
	}
}
