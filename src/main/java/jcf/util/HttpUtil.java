/*
 * Rebuilds a query string from a request's parameters, URL-encoding names and values as UTF-8 and
 * leaving out the excluded names.
 */
package jcf.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * HTTP 요청 유틸리티.
 */
public class HttpUtil {

	/**
	 * 요청 파라미터를 제외할 이름을 뺀 query string(name=value&amp;...)으로 만든다.
	 */
	public static String createParameter(HttpServletRequest request, String[] excludedNames) {
		StringBuffer sb = new StringBuffer();
		Enumeration names = request.getParameterNames();
		try {
			while (names.hasMoreElements()) {
				String name = (String) names.nextElement();
				// excludedNames must not be null.
				if (Arrays.asList(excludedNames).contains(name)) {
					continue;
				}
				String[] values = request.getParameterValues(name);
				// A parameter with several values gives one pair for each value, for example
				// a=1&a=2.
				for (int i = 0; i < values.length; i++) {
					// The separator goes before every pair except the first, so the result is
					// empty when no parameter remains.
					if (sb.length() > 0) {
						sb.append("&");
					}
					sb.append(URLEncoder.encode(name, "UTF-8")).append("=").append(URLEncoder.encode(values[i], "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
