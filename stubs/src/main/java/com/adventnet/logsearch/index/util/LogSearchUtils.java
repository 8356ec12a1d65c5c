/* Stand-in for the maker's log search index helpers (written from its callers in this project). */
package com.adventnet.logsearch.index.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Log indices hold one day each and are named PREFIX_yyyyMMdd (UTC), such as logs_20250101.
 */
public class LogSearchUtils {

	private static final long DAY_SECONDS = 24L * 60 * 60;

	/**
	 * The indices whose day overlaps the range [startSeconds, endSeconds], both in seconds since
	 * the epoch. Names that carry no day are left out.
	 */
	public static Set<String> getIndicesInRange(Set<String> indices, long startSeconds, long endSeconds) {
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
		dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		dayFormat.setLenient(false);
		Set<String> inRange = new TreeSet<>();
		for (String index : indices) {
			int separator = index.lastIndexOf('_');
			if (separator < 0) {
				continue;
			}
			long dayStart;
			try {
				dayStart = dayFormat.parse(index.substring(separator + 1)).getTime() / 1000;
			} catch (ParseException e) {
				continue;
			}
			if (dayStart <= endSeconds && dayStart + DAY_SECONDS > startSeconds) {
				inRange.add(index);
			}
		}
		return inRange;
	}
}
