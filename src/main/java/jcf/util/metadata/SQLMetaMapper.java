/*
 * Maps a Java type name, as Class.getName() gives it, to a java.sql.Types code by checking
 * membership in space-delimited name lists. Display size, precision and scale are all derived from
 * that code, so they always agree with toDBType.
 */
package jcf.util.metadata;

import java.sql.Types;

/**
 * 자바 타입 이름(Class.getName())을 java.sql.Types 코드와 컬럼 크기로 옮긴다.
 */
public class SQLMetaMapper {

	/**
	 * The spaces around each name make the lookup match whole names only, so " int " does not
	 * match inside java.lang.Integer.
	 */
	private static final String INTEGERS = " byte short int java.lang.Byte java.lang.Short java.lang.Integer ";

	private static final String LONGS = " long java.lang.Long java.math.BigInteger ";

	private static final String DECIMALS = " float double java.lang.Float java.lang.Double java.math.BigDecimal ";

	public static int toDBType(String javaTypeName) {
		if (INTEGERS.indexOf(" " + javaTypeName + " ") >= 0) {
			return Types.INTEGER;
		} else if (LONGS.indexOf(" " + javaTypeName + " ") >= 0) {
			return Types.BIGINT;
		} else if (DECIMALS.indexOf(" " + javaTypeName + " ") >= 0) {
			return Types.DECIMAL;
		} else if ("java.sql.Timestamp".equals(javaTypeName)) {
			return Types.TIMESTAMP;
		} else if ("java.util.Date".equals(javaTypeName) || "java.sql.Date".equals(javaTypeName)) {
			return Types.DATE;
		} else if ("[B".equals(javaTypeName)) {
			// [B is the name Class.getName() gives for byte[].
			return Types.BLOB;
		}
		// Every name not listed above falls through to VARCHAR, including String, boolean and
		// char.
		return Types.VARCHAR;
	}

	public static int toDisplaySize(String javaTypeName) {
		switch (toDBType(javaTypeName)) {
		case Types.INTEGER:
			return 10;
		case Types.BIGINT:
			return 20;
		case Types.DECIMAL:
			return 22;
		case Types.DATE:
		case Types.TIMESTAMP:
			return 23;
		case Types.BLOB:
			return 4000;
		default:
			return 255;
		}
	}

	public static int toPrecision(String javaTypeName) {
		int type = toDBType(javaTypeName);
		// Dates and BLOBs get precision 0, and every other type takes its display size. For
		// example, java.lang.Long gives BIGINT with precision 20 and scale 0, and double gives
		// DECIMAL with precision 22 and scale 6.
		return type == Types.DATE || type == Types.TIMESTAMP || type == Types.BLOB ? 0 : toDisplaySize(javaTypeName);
	}

	public static int toScale(String javaTypeName) {
		return toDBType(javaTypeName) == Types.DECIMAL ? 6 : 0;
	}
}
