/* Stand-in for the maker's framework common helpers (written from its callers in this project). */
package com.calvodex.ads.fw.common.util;

import com.adventnet.persistence.Persistence;
import com.calvodex.ads.fw.common.db.DBHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CommonUtil {

	/**
	 * The persistence service of the product database.
	 */
	public static Persistence getPersistence() {
		return DBHandler.getPersistenceObject();
	}

	/**
	 * True when the server runs as a read-only demonstration, set by "demo=true" in the settings;
	 * changes are then refused.
	 */
	public static boolean isDemo() {
		return Boolean.parseBoolean(ObjectFactory.getServiceProperty("demo", "false"));
	}

	/**
	 * Formats a time in milliseconds with the date format pattern in the time zone.
	 */
	public static String millisecondsToDate(long millis, String dateFormat, TimeZone timeZone) {
		SimpleDateFormat format = new SimpleDateFormat(dateFormat);
		format.setTimeZone(timeZone);
		return format.format(new Date(millis));
	}
}
