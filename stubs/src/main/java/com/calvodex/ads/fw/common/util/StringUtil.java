/* Stand-in for the maker's framework string helpers (written from its callers in this project). */
package com.calvodex.ads.fw.common.util;

public class StringUtil {

	private static final String QUERY_STRING_RESERVED = "\\+-=&|><!(){}[]^\"~*?:/ ";

	/**
	 * Escapes the characters that the index's query string syntax reserves, so the value is
	 * searched as plain text.
	 */
	public static String escapeESCriteria(String value) {
		StringBuilder escaped = new StringBuilder(value.length() + 8);
		for (char c : value.toCharArray()) {
			if (QUERY_STRING_RESERVED.indexOf(c) >= 0) {
				escaped.append('\\');
			}
			escaped.append(c);
		}
		return escaped.toString();
	}
}
