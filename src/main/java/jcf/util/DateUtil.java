/*
 * Converts between dates and strings. Each call builds a new SimpleDateFormat from the given
 * pattern, so no formatter is shared between calls.
 */
package jcf.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 날짜와 문자열 변환 유틸리티.
 */
public class DateUtil {

	public static Date convertStringToDate(String pattern, String value) throws ParseException {
		return new SimpleDateFormat(pattern).parse(value);
	}

	public static String convertDateToString(String pattern, Date date) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
