/*
 * Stand-in for com.tobesoft.platform.data.Variant of the MiPlatform server library, which no
 * package registry serves. Written from the calls the jcf library makes: one typed value.
 */
package com.tobesoft.platform.data;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;

/**
 * One value with its type code (3 integer, 6 currency, 7 date, 8 string, 16384 binary as read from
 * a request; the responses set column type codes).
 */
public class Variant {

	static final String DATE_FORMAT = "yyyyMMddHHmmss";

	private int type;

	private Object object;

	public Variant() {
	}

	Variant(int type, Object object) {
		this.type = type;
		this.object = object;
	}

	/** Reads a cell's text as the value of a column of the given column type. */
	static Variant parse(short columnType, String text) {
		int type = ColumnInfo.toVariantType(columnType);
		if (text == null || text.length() == 0) {
			return new Variant(type, null);
		}
		switch (type) {
		case 3:
			return new Variant(type, Integer.valueOf(new BigDecimal(text).intValue()));
		case 6:
			return new Variant(type, new BigDecimal(text));
		case 7:
			try {
				return new Variant(type, new SimpleDateFormat(DATE_FORMAT.substring(0, text.length())).parse(text));
			} catch (ParseException e) {
				throw new IllegalArgumentException("not a date: " + text);
			}
		case 16384:
			return new Variant(type, Base64.decodeBase64(text));
		default:
			return new Variant(type, text);
		}
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	public String getString() {
		return object == null ? null : toString();
	}

	public Integer getInteger() {
		return object == null ? null : Integer.valueOf(new BigDecimal(toString()).intValue());
	}

	public BigDecimal getCurrency() {
		return object == null ? null : new BigDecimal(toString());
	}

	public Date getDate() {
		return (Date) object;
	}

	public byte[] getBinary() {
		return (byte[]) object;
	}

	/** The plain value: "" for an empty cell, dates as yyyyMMddHHmmss, binary as base64. */
	public String toString() {
		if (object == null) {
			return "";
		} else if (object instanceof Date) {
			return new SimpleDateFormat(DATE_FORMAT).format((Date) object);
		} else if (object instanceof byte[]) {
			return new String(Base64.encodeBase64((byte[]) object));
		}
		return String.valueOf(object);
	}
}
