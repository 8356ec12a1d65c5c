/*
 * Formats epoch milliseconds and builds calendars with the client's date format and time zone,
 * taken from a per-request argument map. It falls back to the display format from DateFormatUtil
 * and the JVM default zone.
 */
package com.calvodex.itsf.common.ember.transformer.config;

import com.calvodex.itsf.common.util.DateFormatUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

public class TransformerUtil {
	
	public static SimpleDateFormat getDateFormat(Map<Object, Object> additionalArgs) {
		return getDateFormat(additionalArgs, DateFormatUtil.getDisplayDateformat());
	}
	
	/**
	 * A "dateFormat" entry overrides customformat, and a "clienttimezone" entry is applied only
	 * when it is a TimeZone; each call builds a new formatter.
	 */
	public static SimpleDateFormat getDateFormat(Map<Object, Object> additionalArgs, String customformat) {
		SimpleDateFormat format;
		Object clientTimeZone = additionalArgs.get("clienttimezone");
		String clientDateFormat = (String) additionalArgs.get("dateFormat");
		if(clientDateFormat == null) {
			format = new SimpleDateFormat(customformat);
		}else {
			format = new SimpleDateFormat(clientDateFormat);
		}
		if (clientTimeZone != null && clientTimeZone instanceof TimeZone) {
			TimeZone tz = (TimeZone) clientTimeZone;
			format.setTimeZone(tz);
		}
		
		return format;
	}
	
	public static String getDateFromMilliSec(long millisec, Map<Object, Object> additionalArgs) {
		
		// Zero is shown as "-" rather than being formatted as the epoch instant.
		if (millisec == 0) {
			return "-";
		}
		
		SimpleDateFormat format = getDateFormat(additionalArgs);
		
		return format.format(new Date(millisec));
	}
	
	public static String getDateFromMilliSec(long millisec, Map<Object, Object> additionalArgs, String customformat) {
		
		if (millisec == 0) {
			return "-";
		}
		
		SimpleDateFormat format = getDateFormat(additionalArgs, customformat);
		
		return format.format(new Date(millisec));
	}
	
	/**
	 * Returns the current moment in the client's zone when one is given, otherwise in the default
	 * zone.
	 */
	public static Calendar getCalender(Map<Object, Object> additionalArgs) {
		Calendar resultDate = new GregorianCalendar();
		Object clientTimeZone = additionalArgs.get("clienttimezone");
		if (clientTimeZone != null && clientTimeZone instanceof TimeZone) {
			TimeZone tz = (TimeZone) clientTimeZone;
			resultDate.setTimeZone(tz);
		}
		return resultDate;
	}

}
