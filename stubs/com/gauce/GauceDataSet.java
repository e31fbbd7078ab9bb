/*
 * Stand-in for com.gauce.GauceDataSet of the Gauce server runtime, which no package registry serves.
 * Written from the calls the jcf library makes; the wire format is described in GauceDataSet.
 */
package com.gauce;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A named dataset. The stand-in's wire format is tab-separated text, one record a line.
 * <pre>
 * request:  DATASET  name              answer:  DATASET  name
 *           COLUMNS  col1  col2  ...             COLUMNS  col1:type:size  ...   (1 string, 2 int,
 *           jobType  cell  cell  ...             ROW      cell  cell  ...         4 decimal, 8 date,
 *           (2 insert, 3 update, 4 delete)                                        13 big integer)
 *                                             then MESSAGE  text
 *                                             and  EXCEPTION  type  code  message
 * </pre>
 * Dates are yyyyMMddHHmmss (yyyyMMdd read too); an empty cell is empty.
 */
public class GauceDataSet {

	static final String DATE_FORMAT = "yyyyMMddHHmmss";

	private final String name;

	private final List columns = new ArrayList();

	private final List rows = new ArrayList();

	private List current = new ArrayList();

	public GauceDataSet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Reads every dataset of a request body into the map, by name. */
	public static void read(BufferedReader in, Map dataSets) throws IOException {
		GauceDataSet dataSet = null;
		for (String line; (line = in.readLine()) != null;) {
			String[] cells = line.split("\t", -1);
			if ("DATASET".equals(cells[0])) {
				dataSet = new GauceDataSet(cells[1]);
				dataSets.put(cells[1], dataSet);
			} else if ("COLUMNS".equals(cells[0])) {
				for (int i = 1; i < cells.length; i++) {
					dataSet.columns.add(new String[] { cells[i], null, null });
				}
			} else if (line.length() > 0) {
				String[] values = new String[cells.length - 1];
				System.arraycopy(cells, 1, values, 0, values.length);
				dataSet.rows.add(new GauceDataRow(Integer.parseInt(cells[0]), values));
			}
		}
	}

	public GauceDataRow[] getDataRows() {
		return (GauceDataRow[]) rows.toArray(new GauceDataRow[rows.size()]);
	}

	public int indexOfColumn(String column) {
		for (int i = 0; i < columns.size(); i++) {
			if (((String[]) columns.get(i))[0].equals(column)) {
				return i;
			}
		}
		return -1;
	}

	public void put(String column, String value, double size, int flag) {
		put(column, "1", value == null ? "" : value, size);
	}

	public void put(String column, int value, double size, int flag) {
		put(column, "2", String.valueOf(value), size);
	}

	public void put(String column, long value, double size, int flag) {
		put(column, "13", String.valueOf(value), size);
	}

	public void put(String column, double value, double size, int flag) {
		put(column, "4", String.valueOf(value), size);
	}

	public void put(String column, Date value, double size, int flag) {
		put(column, "8", value == null ? "" : new SimpleDateFormat(DATE_FORMAT).format(value), size);
	}

	/** The first put of a name defines its column; a size's fraction is precision.scale. */
	private void put(String column, String type, String text, double size) {
		if (indexOfColumn(column) == -1) {
			String sizeText = size == Math.floor(size) ? String.valueOf((long) size) : String.valueOf(size);
			columns.add(new String[] { column, type, sizeText });
		}
		while (current.size() <= indexOfColumn(column)) {
			current.add("");
		}
		current.set(indexOfColumn(column), text);
	}

	/** Ends the current row. */
	public void heap() {
		rows.add(new GauceDataRow(1, (String[]) current.toArray(new String[current.size()])));
		current = new ArrayList();
	}

	public void print(PrintWriter out) {
		out.print("DATASET\t" + name + "\nCOLUMNS");
		for (int i = 0; i < columns.size(); i++) {
			String[] column = (String[]) columns.get(i);
			out.print("\t" + column[0] + ":" + column[1] + ":" + column[2]);
		}
		out.print("\n");
		for (int r = 0; r < rows.size(); r++) {
			out.print("ROW");
			for (int c = 0; c < columns.size(); c++) {
				out.print("\t" + ((GauceDataRow) rows.get(r)).getString(c));
			}
			out.print("\n");
		}
	}
}
