/*
 * Decides whether a class can be a dataset column value: numbers, strings, booleans, chars, byte
 * arrays and Date types.
 */
package jcf.util.metadata;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

/**
 * 데이터셋 컬럼이 될 수 있는 자바 타입 판별.
 */
public class JavaTypes {

	/**
	 * Classes must match exactly, so any other Number subclass is not treated as numeric.
	 */
	private static final List NUMERIC_TYPES = Arrays.asList(new Class[] { byte.class, short.class, int.class,
			long.class, float.class, double.class, Byte.class, Short.class, Integer.class, Long.class, Float.class,
			Double.class, BigDecimal.class, BigInteger.class });

	private static final List OTHER_NORMAL_TYPES = Arrays.asList(new Class[] { String.class, boolean.class,
			char.class, Boolean.class, Character.class, byte[].class });

	/**
	 * 문자열, 기본형과 그 wrapper, BigDecimal, 날짜 타입, byte[]이면 true.
	 */
	public static boolean isNormalType(Class type) {
		// The Date check uses isAssignableFrom, so java.sql.Date and Timestamp also count.
		return isNumeric(type) || OTHER_NORMAL_TYPES.contains(type) || java.util.Date.class.isAssignableFrom(type);
	}

	public static boolean isNumeric(Class type) {
		return NUMERIC_TYPES.contains(type);
	}
}
