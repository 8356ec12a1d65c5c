/*
 * Resolves, caches and applies the product's date and time patterns, and converts between dates,
 * strings and durations. A static initializer reads the display and calendar pattern rows from
 * ProductConfigurations and passes them to selectDateFormats, which writes them back and stores
 * them in the static fields. getDisplayDateformat and getCalendarDisplayDateformat return a
 * per-thread override from setAdminDate when one is set, and otherwise those cached fields. The
 * parse and format helpers use either those resolved patterns or the fixed constants, building a
 * new SimpleDateFormat on each call. isValidDate and getDateAndTimeFormats check and split
 * user-chosen pattern strings.
 */
package com.calvodex.itsf.common.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DateFormatUtil {

	/**
	 * Display pattern shared by all threads; null until the static initializer or
	 * selectDateFormats assigns it.
	 */
	private static String displayDateFormat = null;
	/**
	 * Configured calendar display pattern; unlike getCalendarDateformat,
	 * getCalendarDisplayDateformat returns this value.
	 */
	private static String calendarDateFormat = null;
	/**
	 * Per-thread pattern override; created on the first setAdminDate, and while it is null every
	 * getter falls back to the shared fields.
	 */
	private static ThreadLocal<String> sessionDate = null;

	/*
	 * CRITICAL! Do not rename or change any date formats declared just below.
	 */
	private static final String HARDCODED_CALENDAR_DATEFORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * hh is the 12-hour field and the pattern has no AM/PM marker, so the times 03:04:05 and
	 * 15:04:05 both render as 03_04_05.
	 */
	private static final String HARDCODED_NAMING_FORMAT = "yy_MM_dd_hh_mm_ss";
	private static final String HARDCODED_TIME_STAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.S";
	private static final String HARDCODED_REPORT_NAMING_FORMAT = "MMM_dd_yyyy_HH_mm_ss";
	private static final String HARDCODED_ZIP_FILE_FORMAT = "yyyy_MM_dd_HH_mm_ss";
	private static final String HARDCODED_ZIP_FILE_FORMAT_PRE_7000 = "dd_MM_yyyy_HH_mm_ss";
	/**
	 * Same field order as the pattern above but with a two-digit year, so a year such as 2021
	 * appears as 21.
	 */
	private static final String HARDCODED_ZIP_FILE_FORMAT_PRE_7000_AS400 = "dd_MM_yy_HH_mm_ss";

	private static final String LICENSE_EXPIRY_DATE_FORMAT = "MMM dd, yyyy";
	private static final String LICENSE_EXPIRY_DATE_FORMAT_SERVER_DIAGNOSTICS = "yyyy MM dd";
	public static final String DATE_FORMAT = "dateFormat";
	/**
	 * CONF_NAME values of the two ProductConfigurations rows that hold the display and calendar
	 * patterns.
	 */
	private static final String SYS_CONF_DISPLAY_FORMAT = "DISPLAY_DATE_FORMAT";
	private static final String SYS_CONF_CALENDAR_FORMAT = "CALENDAR_DATE_FORMAT";
	static {
		// Any exception while loading, such as a failed query or a missing row, is printed and
		// swallowed, leaving both cached patterns null until selectDateFormats is called.
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("ProductConfigurations"));
			selectQuery.addSelectColumn(Column.getColumn("ProductConfigurations", "*"));
			selectQuery.setCriteria(new Criteria(Column.getColumn("ProductConfigurations", "CONF_NAME"),
					new String[] { SYS_CONF_DISPLAY_FORMAT, SYS_CONF_CALENDAR_FORMAT }, QueryConstants.IN));
			DataObject dobj = PersistenceHandler.getPersistence().get(selectQuery);
			String displayId = (String) dobj
					.getRow("ProductConfigurations",
							new Criteria(Column.getColumn("ProductConfigurations", "CONF_NAME"), SYS_CONF_DISPLAY_FORMAT,
									QueryConstants.EQUAL))
					.get("CONF_VALUE");
			String calendarId = (String) dobj
					.getRow("ProductConfigurations",
							new Criteria(Column.getColumn("ProductConfigurations", "CONF_NAME"), SYS_CONF_CALENDAR_FORMAT,
									QueryConstants.EQUAL))
					.get("CONF_VALUE");
			// Passing both values through selectDateFormats writes them back unchanged and also
			// pushes the display pattern to ADSPersonalizeSettings.
			selectDateFormats(displayId, calendarId);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Returns the ELADateTimeFormats rows whose FORMAT_TYPE is 0, in ascending FORMAT_ID order; on
	 * a DataAccessException it prints the error and returns null.
	 */
	public static DataObject getAllDateFormats() {

		DataObject dobj = null;
		try {

			SelectQuery selectQuery = new SelectQueryImpl(new Table("ELADateTimeFormats"));
			selectQuery.addSelectColumn(Column.getColumn("ELADateTimeFormats", "*"));

			Criteria criteria = new Criteria(Column.getColumn("ELADateTimeFormats", "FORMAT_TYPE"), 0, QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria);
			
			selectQuery.addSortColumn(new SortColumn(Column.getColumn("ELADateTimeFormats", "FORMAT_ID"), true));

			dobj = PersistenceHandler.getPersistence().get(selectQuery);

		} catch (DataAccessException exp) {
			exp.printStackTrace();
		}

		return dobj;
	}

	/**
	 * Sets DATE_TIME_FORMAT on the ADSPersonalizeSettings rows matched by criteria; failures are
	 * printed and not rethrown, so callers can't detect them.
	 */
	public static void updateDateformatInADSTable(String dateFormat, Criteria criteria) {
		try {
			UpdateQuery updateQuery = new UpdateQueryImpl("ADSPersonalizeSettings");
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("DATE_TIME_FORMAT", dateFormat);
			Persistence persistence = PersistenceHandler.getPersistence(Boolean.TRUE);
			persistence.update(updateQuery);
		} catch (DataAccessException dae) {
			dae.printStackTrace();
		}
	}

	/**
	 * Persists the non-null pattern(s) and updates the matching cache fields; if both are null it
	 * does nothing, and a null argument leaves that setting unchanged.
	 */
	public static void selectDateFormats(String displayId, String calendarId) {
		if (displayId == null && calendarId == null) {
			return;
		}
		SelectQuery query = new SelectQueryImpl(Table.getTable("ProductConfigurations"));
		query.addSelectColumn(new Column("ProductConfigurations", "*"));
		try {
			// Loads every ProductConfigurations row so that both target rows can be edited in one
			// DataObject and written with one update.
			DataObject rowUpdate = PersistenceHandler.getPersistence().get(query);
			if (displayId != null) {
				Criteria c = new Criteria(new Column("ProductConfigurations", "CONF_NAME"), SYS_CONF_DISPLAY_FORMAT,
						QueryConstants.EQUAL);
				Row displayRow = rowUpdate.getRow("ProductConfigurations", c);
				displayRow.set("CONF_VALUE", displayId);
				rowUpdate.updateRow(displayRow);
				// The cache is assigned before the update below runs, so if that write fails the
				// in-memory pattern has already changed.
				displayDateFormat = displayId;

			}

			if (calendarId != null) {
				Criteria c = new Criteria(new Column("ProductConfigurations", "CONF_NAME"), SYS_CONF_CALENDAR_FORMAT,
						QueryConstants.EQUAL);
				Row calendarRow = rowUpdate.getRow("ProductConfigurations", c);
				calendarRow.set("CONF_VALUE", calendarId);
				rowUpdate.updateRow(calendarRow);
				calendarDateFormat = calendarId;
			}

			PersistenceHandler.getPersistence().update(rowUpdate);
			// Pushes displayId to the personal settings only when one was given.
			if (displayId != null) {
				// Passes null as the criteria, so which personal-settings rows get the new pattern
				// is decided by the persistence layer's handling of a null criteria.
				updateDateformatInADSTable(displayId, null);
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A thread's override from setAdminDate takes precedence over the configured pattern.
	 */
	public static String getDisplayDateformat() {
		if (sessionDate != null && sessionDate.get() != null) {
			return sessionDate.get();
		}
		return displayDateFormat;
	}

	/**
	 * Looks up the FORMAT_ID whose FORMAT_STRING equals the effective display pattern, so a
	 * per-thread override changes the result; returns 0 on a DataAccessException or a null result.
	 */
	public static Long getDisplayDateformatId() {

		DataObject dobj = null;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELADateTimeFormats"));
			selectQuery.addSelectColumn(Column.getColumn("ELADateTimeFormats", "FORMAT_ID"));

			Criteria criteria = new Criteria(Column.getColumn("ELADateTimeFormats", "FORMAT_STRING"),
					getDisplayDateformat(), QueryConstants.EQUAL);
			selectQuery.setCriteria(criteria);

			dobj = PersistenceHandler.getPersistence().get(selectQuery);

			if (dobj != null) {
				return (Long) dobj.getFirstRow("ELADateTimeFormats").get("FORMAT_ID");
			}

		} catch (DataAccessException exp) {
			exp.printStackTrace();
		}

		return 0L;
	}

	public static String getNamingDateformat() {
		return HARDCODED_NAMING_FORMAT;
	}

	/**
	 * Always returns the fixed storage pattern, never the configured calendarDateFormat.
	 */
	public static String getCalendarDateformat() {
		return HARDCODED_CALENDAR_DATEFORMAT;
	}

	public static String getCalendarDisplayDateformat() {
		if (sessionDate != null && sessionDate.get() != null) {
			return sessionDate.get();
		}
		return calendarDateFormat;
	}

	public static String getHardcodedTimeStampFormat() {
		return HARDCODED_TIME_STAMP_FORMAT;
	}

	public static String getHardcodedReportNamingFormat() {
		return HARDCODED_REPORT_NAMING_FORMAT;
	}

	public static String getLicenseExpiryDateFormat() {
		return LICENSE_EXPIRY_DATE_FORMAT;
	}

	public static String getLicenseExpiryDateFormatServerDiagnostics() {
		return LICENSE_EXPIRY_DATE_FORMAT_SERVER_DIAGNOSTICS;
	}

	/**
	 * Parses with the fixed pattern in English and the JVM default time zone.
	 */
	public static Date getCalendarDate(String dateStr) throws ParseException {
		SimpleDateFormat date_format = new SimpleDateFormat(HARDCODED_CALENDAR_DATEFORMAT, Locale.ENGLISH);
		return date_format.parse(dateStr);
	}

	/**
	 * Accepts the fixed storage pattern first and then the calendar display pattern, returning
	 * null when neither parses; a null timeZone leaves the JVM default in place.
	 */
	public static Date getCalendarDateSchedule(String dateStr, TimeZone timeZone) {
		SimpleDateFormat date_format = new SimpleDateFormat(HARDCODED_CALENDAR_DATEFORMAT, Locale.ENGLISH);
		if (timeZone != null) {
			date_format.setTimeZone(timeZone);
		}
		Date result = null;
		try {
			result = date_format.parse(dateStr);
		} catch (ParseException e) {
			try {
				// convertToFormat returns its input unchanged when that also fails, so this second
				// parse then throws and the method returns null.
				result = date_format.parse(
						DateFormatUtil.convertToFormat(dateStr, getCalendarDisplayDateformat(), getCalendarDateformat()));
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

		}
		return result;
	}

	public static Date getDisplayDate(String dateStr) throws ParseException {
		SimpleDateFormat date_format = new SimpleDateFormat(getDisplayDateformat(), Locale.ENGLISH);
		return date_format.parse(dateStr);
	}

	/**
	 * Uses the thread override if one is set, otherwise the configured calendar pattern.
	 */
	public static Date getCalendarDisplayDate(String dateStr) throws ParseException {
		SimpleDateFormat date_format = new SimpleDateFormat(getCalendarDisplayDateformat(), Locale.ENGLISH);
		return date_format.parse(dateStr);
	}

	public static Date getHdTimeStampDate(String dateStr) throws ParseException {
		SimpleDateFormat date_format = new SimpleDateFormat(HARDCODED_TIME_STAMP_FORMAT, Locale.ENGLISH);

		return date_format.parse(dateStr);
	}

	/**
	 * Parses names built by getHdZipFileDateString; the two pre-7000 variants below read names in
	 * the older day-first layouts.
	 */
	public static Date getHdZipFileDate(String dateStr) throws ParseException {
		SimpleDateFormat date_format = new SimpleDateFormat(HARDCODED_ZIP_FILE_FORMAT, Locale.ENGLISH);
		return date_format.parse(dateStr);

	}

	public static Date getHdZipPre7000Date(String dateStr) throws ParseException {
		SimpleDateFormat date_format = new SimpleDateFormat(HARDCODED_ZIP_FILE_FORMAT_PRE_7000, Locale.ENGLISH);
		return date_format.parse(dateStr);

	}

	public static Date getHdZipPre7000AS400Date(String dateStr) throws ParseException {
		SimpleDateFormat date_format = new SimpleDateFormat(HARDCODED_ZIP_FILE_FORMAT_PRE_7000_AS400, Locale.ENGLISH);
		return date_format.parse(dateStr);

	}

	/**
	 * Unlike the single-argument overload, the string is read as wall-clock time in timeZone.
	 */
	public static Date getCalendarDate(String dateStr, TimeZone timeZone) throws ParseException {
		SimpleDateFormat date_format = new SimpleDateFormat(HARDCODED_CALENDAR_DATEFORMAT, Locale.ENGLISH);
		date_format.setTimeZone(timeZone);
		return date_format.parse(dateStr);
	}

	public static String getCalendarDateString(Date date) {
		SimpleDateFormat date_format = new SimpleDateFormat(HARDCODED_CALENDAR_DATEFORMAT, Locale.ENGLISH);
		return date_format.format(date);
	}

	public static String getDisplayDateString(Date date) {
		SimpleDateFormat date_format = new SimpleDateFormat(getDisplayDateformat(), Locale.ENGLISH);
		return date_format.format(date);
	}

	/*
	 * Caution : Date passed in to this block should be in original GMT. To convert
	 * passed date in client's offset, please use the method {
	 * getDisplayDateString(Date date,TimeZone tz) }
	 */
	public static String getHdTimeStampDateString(Date date) {
		SimpleDateFormat date_format = new SimpleDateFormat(HARDCODED_TIME_STAMP_FORMAT, Locale.ENGLISH);
		return date_format.format(date);
	}

	/*
	 * Caution : Date passed in to this block should be in original GMT. To convert
	 * passed date in client's offset, please use the method {
	 * getDisplayDateString(Date date,TimeZone tz) }
	 */
	public static String getNamingFormatDateString(Date date) {
		SimpleDateFormat date_format = new SimpleDateFormat(HARDCODED_NAMING_FORMAT, Locale.ENGLISH);
		return date_format.format(date);
	}

	public static String getHdZipFileDateString(Date date) {
		SimpleDateFormat date_format = new SimpleDateFormat(HARDCODED_ZIP_FILE_FORMAT, Locale.ENGLISH);
		return date_format.format(date);

	}

	public static String getHdZipPre7000DateString(Date date) {
		SimpleDateFormat date_format = new SimpleDateFormat(HARDCODED_ZIP_FILE_FORMAT_PRE_7000, Locale.ENGLISH);
		return date_format.format(date);

	}

	public static String getHdZipPre7000AS400DateString(Date date) {
		SimpleDateFormat date_format = new SimpleDateFormat(HARDCODED_ZIP_FILE_FORMAT_PRE_7000_AS400, Locale.ENGLISH);
		return date_format.format(date);

	}

	/**
	 * Renders date as wall-clock time in timeZone using the fixed storage pattern.
	 */
	public static String getCalendarDateString(Date date, TimeZone timeZone) {
		SimpleDateFormat date_format = new SimpleDateFormat(HARDCODED_CALENDAR_DATEFORMAT, Locale.ENGLISH);
		date_format.setTimeZone(timeZone);
		return date_format.format(date);
	}

	public static String getCalendarDisplayDateString(Date date, TimeZone timeZone) {
		SimpleDateFormat date_format = new SimpleDateFormat(getCalendarDisplayDateformat(), Locale.ENGLISH);
		date_format.setTimeZone(timeZone);
		return date_format.format(date);
	}

	public static String getDisplayDateString(Date date, TimeZone timeZone) {
		SimpleDateFormat date_format = new SimpleDateFormat(getDisplayDateformat(), Locale.ENGLISH);
		date_format.setTimeZone(timeZone);
		return date_format.format(date);
	}

	/**
	 * Reparses date from format into newFormat; on a parse failure it prints the error and returns
	 * the input string unchanged.
	 */
	public static String convertToFormat(String date, String format, String newFormat) {
		SimpleDateFormat date_format = new SimpleDateFormat(format, Locale.ENGLISH);
		SimpleDateFormat new_date_format = new SimpleDateFormat(newFormat, Locale.ENGLISH);
		try {
			return new_date_format.format(date_format.parse(date));
		} catch (ParseException exp) {
			exp.printStackTrace();
			return date;
		}
	}

	/**
	 * Splits a duration into days plus the remainders below each unit; for example 90061000 ms
	 * gives DAYS 1, HOURS 1, MINUTES 1, SECONDS 1. A null, zero or negative input returns an empty
	 * object.
	 */
	public static JSONObject convertTimeToUnits(Long milliSeconds) {

		JSONObject timeUnits = new JSONObject();
		if (milliSeconds != null && milliSeconds > 0) {
			long days = TimeUnit.MILLISECONDS.toDays(milliSeconds);
			long hours = TimeUnit.MILLISECONDS.toHours(milliSeconds) % 24;
			long minutes = TimeUnit.MILLISECONDS.toMinutes(milliSeconds) % 60;
			long seconds = TimeUnit.MILLISECONDS.toSeconds(milliSeconds) % 60;

			try {
				timeUnits.put("DAYS", days).put("HOURS", hours).put("MINUTES", minutes).put("SECONDS", seconds);
			} catch (JSONException je) {
				je.printStackTrace();
			}
		}
		return timeUnits;
	}

	/**
	 * Builds text such as 1 Hours, 0 Minutes, 0 Seconds from 3600000 ms, or 5 Seconds from 5000
	 * ms. Once a larger unit is shown, every smaller unit is shown even when it is zero.
	 */
	public static String getTimeAsUnits(Long milliSeconds) {
		StringBuilder timeFormat = new StringBuilder();
		try {

			JSONObject timeUnits = convertTimeToUnits(milliSeconds);

			// For a null or non-positive input the object is empty, so get throws JSONException
			// and the method returns an empty string.
			Long days = (Long) timeUnits.get("DAYS");
			Long hours = (Long) timeUnits.get("HOURS");
			Long minutes = (Long) timeUnits.get("MINUTES");
			Long seconds = (Long) timeUnits.get("SECONDS");

			boolean first = true;
			if (days > 0) {
				// No space follows the comma here, so 90061000 ms yields 1 Days,1 Hours, 1
				// Minutes, 1 Seconds with a trailing space.
				timeFormat.append(days).append(" Days,");
				first = false;
			}
			if (!first || hours > 0) {
				timeFormat.append(hours).append(" Hours, ");
				first = false;
			}
			if (!first || minutes > 0) {
				timeFormat.append(minutes).append(" Minutes, ");
			}

			timeFormat.append(seconds).append(" Seconds ");
		} catch (JSONException je) {
			je.printStackTrace();
		}

		return timeFormat.toString();
	}

	/**
	 * Timestamp.valueOf accepts only the JDBC timestamp layout (year-month-day
	 * hours:minutes:seconds with optional fraction) and throws IllegalArgumentException otherwise,
	 * which is not caught here.
	 */
	public static String covertTimeStampToFormat(String date, String format) {
		long time = Timestamp.valueOf(date).getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		return dateFormat.format(new Date(time));
	}

	/**
	 * A null format means the effective display pattern. An input that doesn't match the fixed
	 * storage pattern comes back unchanged instead of throwing.
	 */
	public static String covertHdCalendarDateToFormat(String date, String format) throws ParseException {
		try {
			if (format == null) {
				format = getDisplayDateformat();
			}
			// These formatters use the JVM default locale, so month names in the output follow
			// that locale rather than English.
			Date parsedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
			return new SimpleDateFormat(format).format(parsedDate);
		} catch (ParseException e) {
		}
		return date;
	}

	public static String covertDateToFormat(Date date, String format) throws ParseException {
		if (format == null) {
			format = getDisplayDateformat();
		}
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * Unlike covertHdCalendarDateToFormat, a parse failure propagates to the caller.
	 */
	public static String covertHdCalDateToDispFormat(String date) throws ParseException {
		Date parsedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		return new SimpleDateFormat(getDisplayDateformat()).format(parsedDate);
	}

	/**
	 * Rewrites tokens in a pattern string rather than a date value; for example dd/MM/yyyy HH:mm
	 * becomes DD/MM/YYYY HH:mm.
	 */
	public static String getDateInClientFormat(String date) {
		return date.replaceAll("yyyy", "YYYY").replaceAll("dd", "DD");
	}

	/**
	 * time is unboxed, so it must not be null.
	 */
	public static String convertTimeStampToDate(Long time, String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		return dateFormat.format(new Date(time));
	}

	public static String getDisplayDateString(Date date, TimeZone tz, String format) {
		SimpleDateFormat ft = new SimpleDateFormat(format);
		ft.setTimeZone(tz);
		return ft.format(date);
	}

	/**
	 * Returns false for any exception, including a null argument or an illegal pattern. parse
	 * needs only a matching prefix and is lenient, so trailing text or out-of-range fields can
	 * still return true.
	 */
	public static boolean isValidDateFormat(String date, String format) {
		try {
			SimpleDateFormat newFormat = new SimpleDateFormat(format);
			newFormat.parse(date);
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Checks a user-entered pattern string and returns STATUS_CODE 1 with a localized message on
	 * the first failed rule, or 0 with a success message. Any exception, such as a null input, is
	 * printed and yields an empty object.
	 */
	public static JSONObject isValidDate(String date) {
		JSONObject result = new JSONObject();
		try {
			ADSResourceBundle resourceBundle = I18N.getInstance().getBundle();
			if (date.isEmpty()) {
				result.put("STATUS_CODE", 1);
				result.put("MESSAGE", resourceBundle.getString("DateFormat.EmptyDate"));
				return result;
			} else if (isValidSeperator(date.charAt(0))) {
				result.put("STATUS_CODE", 1);
				result.put("MESSAGE", resourceBundle.getString("DateFormat.InvalidStart"));
				return result;
			}
			Character seperatorCheck = null;
			// Only ASCII letters and the six separator characters are allowed; the last separator
			// seen is kept only to prove that at least one exists.
			for (int i = 0; i < date.length(); i++) {

				if ((date.charAt(i) >= 'a' && date.charAt(i) <= 'z') || (date.charAt(i) >= 'A' && date.charAt(i) <= 'Z')) {
					continue;
				} else if (isValidSeperator(date.charAt(i))) {
					seperatorCheck = date.charAt(i);
					continue;
				} else {
					result.put("STATUS_CODE", 1);
					result.put("MESSAGE", resourceBundle.getString("DateFormat.NotValidSeperator"));
					return result;
				}
			}
			if (seperatorCheck == null) {
				result.put("STATUS_CODE", 1);
				result.put("MESSAGE", resourceBundle.getString("DateFormat.EnterValidDate"));
				return result;
			}
			String pattern = "", datePattern = "", timePattern = "";
			// Each place in the pattern may use any of these separators, so separators need not
			// match one another.
			String seperator = "(-|,|\\.|/|\\s|\\:)";
			// A leading H, m or s selects the time-first layout; the time and date parts must then
			// be separated by whitespace.
			if (date.charAt(0) == 'H' || date.charAt(0) == 'm' || date.charAt(0) == 's') {
				// HH and mm are required in any order and ss is optional; dd-MM-yyyy alone fails
				// because a time part is always needed.
				timePattern = "((HH" + seperator + "mm(" + seperator + "ss" + ")?)" + "|(HH" + seperator + "(ss"
						+ seperator + ")?mm" + ")" + "|(mm" + seperator + "HH(" + seperator + "ss" + ")?)" + "|(mm"
						+ seperator + "(ss" + seperator + ")?HH)" + "|((ss" + seperator + ")?HH" + seperator + "mm)"
						+ "|((ss" + seperator + ")?mm" + seperator + "HH))";
				datePattern = "\\s" + "((yyyy" + seperator + "MMM?" + seperator + "dd" + ")" + "|(dd" + seperator + "MMM?"
						+ seperator + "yyyy)" + "|(MMM?" + seperator + "yyyy" + seperator + "dd)" + "|(MMM?" + seperator
						+ "dd" + seperator + "yyyy)" + "|(dd" + seperator + "yyyy" + seperator + "MMM?)"
						+ "|(yyyy" + seperator + "dd" + seperator + "MMM?))";
				pattern = timePattern + datePattern;

			} else {
				// yyyy, MM or MMM, and dd may appear in any of their six orders; for example
				// dd-MMM-yyyy HH:mm:ss matches.
				datePattern = "((yyyy" + seperator + "MMM?" + seperator + "dd)" + "|(dd" + seperator + "MMM?" + seperator
						+ "yyyy)" + "|(MMM?" + seperator + "yyyy" + seperator + "dd)" + "|(MMM?" + seperator + "dd"
						+ seperator + "yyyy)" + "|(dd" + seperator + "yyyy" + seperator + "MMM?)" + "|(yyyy" + seperator
						+ "dd" + seperator + "MMM?))";
				timePattern = "\\s" + "((HH" + seperator + "mm(" + seperator + "ss" + ")?)" + "|(HH" + seperator + "(ss"
						+ seperator + ")?mm" + ")" + "|(mm" + seperator + "HH(" + seperator + "ss" + ")?)" + "|(mm"
						+ seperator + "(ss" + seperator + ")?HH)" + "|((ss" + seperator + ")?HH" + seperator + "mm)"
						+ "|((ss" + seperator + ")?mm" + seperator + "HH))";
				pattern = datePattern + timePattern;
			}
			if (!date.matches(pattern)) {
				result.put("STATUS_CODE", 1);
				result.put("MESSAGE", resourceBundle.getString("DateFormat.EnterValidDate"));
			} else {
				result.put("STATUS_CODE", 0);
				result.put("MESSAGE", resourceBundle.getString("elaconfig.success"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * These six characters must stay in line with the separator group built in isValidDate.
	 */
	private static boolean isValidSeperator(char c) {
		return (c == ' ' || c == '/' || c == '.' || c == '-' || c == ',' || c == ':');
	}

	/**
	 * The value stays on this thread until removeAdminDate runs, so threads reused for later work
	 * need that call.
	 */
	public static void setAdminDate(String adminDate) {
		if (sessionDate == null) {
			sessionDate = new ThreadLocal<String>();
		}
		sessionDate.set(adminDate);

	}

	public static void removeAdminDate() {
		if (sessionDate != null) {
			sessionDate.remove();
		}
	}

	public static String getAdminDate() {
		if (sessionDate == null) {
			return null;
		}
		return sessionDate.get();
	}

	// returns date and time separated inside JSON object
	public static JSONObject getDateAndTimeFormats() {
		// format = 'MMM dd,yyyy HH:mm:ss' or "dd-MM-yyyy HH:mm:ss" or "HH:mm:ss dd-MM-yyyy" or..
		// format - eg: res = {date: "dd-MM-yyyy", time: "HH:mm:ss"}
		JSONObject res = new JSONObject();
		// Splitting relies on fixed token widths: 8 or 5 characters for a leading time with or
		// without seconds, and 11 or 10 for a leading date with or without MMM. For example HH:mm
		// dd/MM/yyyy gives time HH:mm and date dd/MM/yyyy.
		String format = DateFormatUtil.getDisplayDateformat();
		try {
			// An empty pattern or one shorter than the cut throws an exception that is not caught
			// here.
			char firstChar = format.charAt(0);
			if (firstChar == 'H' || firstChar == 'm' || firstChar == 's') { // time format first
				if (format.indexOf("ss") >= 0) {
					res.put("time", format.substring(0, 8).trim());
					res.put("date", format.substring(8).trim());
				} else {
					res.put("time", format.substring(0, 5).trim());
					res.put("date", format.substring(5).trim());
				}
			} else { // date format first
				if (format.indexOf("MMM") >= 0) {
					res.put("date", format.substring(0, 11).trim());
					res.put("time", format.substring(11).trim());
				} else {
					res.put("date", format.substring(0, 10).trim());
					res.put("time", format.substring(10).trim());
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Sets the seconds field to 59 in the default time zone and keeps the milliseconds, so
	 * 10:15:30.250 becomes 10:15:59.250.
	 */
	public static Long setTimeToLastSecOfMinute(Long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.SECOND, 59);
		return calendar.getTimeInMillis();
	}

	/**
	 * Matches only three-letter English month abbreviations, in any case; any other text, such as
	 * january, returns 1, and a null argument throws.
	 */
	public static int getMonthInteger(String month) {
		switch (month.toLowerCase()) {
		case "jan":
			return 1;
		case "feb":
			return 2;
		case "mar":
			return 3;
		case "apr":
			return 4;
		case "may":
			return 5;
		case "jun":
			return 6;
		case "jul":
			return 7;
		case "aug":
			return 8;
		case "sep":
			return 9;
		case "oct":
			return 10;
		case "nov":
			return 11;
		case "dec":
			return 12;
		default:
			return 1;
		}
	}

	/**
	 * Parses with the JVM default locale and time zone, so the same text can give different
	 * millisecond values on machines with different zones.
	 */
	public static Long getMillisFromDateFormat(String date, String format) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date formattedDate = sdf.parse(date);
		return formattedDate.getTime();
	}
}
