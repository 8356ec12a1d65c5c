/*
 * Tests the display and calendar formats of DateFormatUtil, which are stored as
 * ProductConfigurations rows and copied into users' personal settings. One test changes both
 * formats, checks the formatted output and what was stored, and restores the originals in a
 * finally block. The other test sets a format for the current thread, which overrides the stored
 * one until it is removed and is also used to parse schedule times.
 */
package com.calvodex.itsf.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.StartedProgram;

import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DateFormatUtilTest
{
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	private static Object stored(String name) throws Exception
	{
		Criteria criteria = new Criteria(Column.getColumn("ProductConfigurations", "CONF_NAME"), name, QueryConstants.EQUAL);
		return PersistenceHandler.getPersistence().get("ProductConfigurations", criteria).getFirstValue("ProductConfigurations", "CONF_VALUE");
	}

	private static Criteria otherUser()
	{
		return new Criteria(Column.getColumn("ADSPersonalizeSettings", "USER_ID"), 2L, QueryConstants.EQUAL);
	}

	@Test
	void changedFormatsAreStoredAndUsed() throws Exception
	{
		StartedProgram.start();
		// Deletes any row left over for user 2, then adds one with only USER_ID set, so the
		// DATE_TIME_FORMAT checked below shows what the format change wrote.
		PersistenceHandler.getPersistence().delete(otherUser());
		DataObject settings = PersistenceHandler.getPersistence().constructDataObject();
		Row personal = new Row("ADSPersonalizeSettings");
		personal.set("USER_ID", 2L);
		settings.addRow(personal);
		PersistenceHandler.getPersistence().add(settings);
		String display = DateFormatUtil.getDisplayDateformat();
		String calendar = DateFormatUtil.getCalendarDisplayDateformat();
		assertEquals(stored("DISPLAY_DATE_FORMAT"), display);
		assertEquals("{\"date\":\"MMM dd,yyyy\",\"time\":\"HH:mm:ss\"}", DateFormatUtil.getDateAndTimeFormats().toString());
		try
		{
			DateFormatUtil.selectDateFormats("dd/MM/yyyy HH:mm:ss", "MM/dd/yyyy hh:mm:ss a");
			assertEquals("01/01/1970 00:00:00", DateFormatUtil.getDisplayDateString(new Date(0), UTC));
			// With the 12-hour pattern, midnight of Date(0) in UTC shows as 12:00:00 AM.
			assertEquals("01/01/1970 12:00:00 AM", DateFormatUtil.getCalendarDisplayDateString(new Date(0), UTC));
			assertEquals(3L, DateFormatUtil.getDisplayDateformatId());
			assertEquals("MM/dd/yyyy hh:mm:ss a", stored("CALENDAR_DATE_FORMAT"));
			// the users' own format follows the display format; a change of the calendar format alone keeps it
			DateFormatUtil.selectDateFormats(null, calendar);
			assertEquals("dd/MM/yyyy HH:mm:ss", PersistenceHandler.getPersistence().get("ADSPersonalizeSettings", otherUser()).getFirstValue("ADSPersonalizeSettings", "DATE_TIME_FORMAT"));
		}
		finally
		{
			// Restores both formats captured before the change, since they are shared database
			// state.
			DateFormatUtil.selectDateFormats(display, calendar);
		}
	}

	@Test
	void adminFormatOfTheThreadComesFirstAndServesAsScheduleFallback() throws Exception
	{
		StartedProgram.start();
		String display = DateFormatUtil.getDisplayDateformat();
		DateFormatUtil.setAdminDate("dd.MM.yyyy HH:mm:ss");
		try
		{
			assertEquals("dd.MM.yyyy HH:mm:ss", DateFormatUtil.getDisplayDateformat());
			// Midnight plus five seconds in UTC is 5000 ms after the epoch, and this string
			// follows the thread's admin format.
			assertEquals(5000L, DateFormatUtil.getCalendarDateSchedule("01.01.1970 00:00:05", UTC).getTime());
			// A string in the yyyy-MM-dd form gives the same instant, and text that matches no
			// form gives null.
			assertEquals(5000L, DateFormatUtil.getCalendarDateSchedule("1970-01-01 00:00:05", UTC).getTime());
			assertNull(DateFormatUtil.getCalendarDateSchedule("not a date", UTC));
		}
		finally
		{
			// The thread's admin format is removed even on failure, so the stored format is seen
			// again.
			DateFormatUtil.removeAdminDate();
		}
		assertEquals(display, DateFormatUtil.getDisplayDateformat());
	}
}
