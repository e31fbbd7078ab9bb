/*
 * Stand-in for com.gauce.GauceDataRow of the Gauce server runtime, which no package registry serves.
 * Written from the calls the jcf library makes; the wire format is described in GauceDataSet.
 */
package com.gauce;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One received row: its job type (1 normal, 2 insert, 3 update, 4 delete) and its text cells.
 */
public class GauceDataRow {

	public static final int TB_JOB_INSERT = 2;

	public static final int TB_JOB_UPDATE = 3;

	public static final int TB_JOB_DELETE = 4;

	private final int jobType;

	private final String[] cells;

	GauceDataRow(int jobType, String[] cells) {
		this.jobType = jobType;
		this.cells = cells;
	}

	public int getJobType() {
		return jobType;
	}

	public String getString(int column) {
		return column < cells.length ? cells[column] : "";
	}

	/** A cell of yyyyMMdd or yyyyMMddHHmmss. */
	public Date getDate(int column) {
		String text = getString(column);
		try {
			return new SimpleDateFormat(GauceDataSet.DATE_FORMAT.substring(0, text.length())).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("not a date: " + text);
		} catch (StringIndexOutOfBoundsException e) {
			throw new IllegalArgumentException("not a date: " + text);
		}
	}
}
