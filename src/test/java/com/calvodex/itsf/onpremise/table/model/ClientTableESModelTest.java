/*
 * Pages through one day's logs through ClientTableServlet. The page method posts a request for
 * TABLE_ID 40 with a start row, a page length of 2 and the day's time window, and requires
 * STATUS_CODE 0. The test finds a day with no logs, indexes three, and reads them back in two
 * pages.
 */
package com.calvodex.itsf.onpremise.table.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvodex.itsf.StartedProgram;
import com.zoho.za.dae.elastic.LogIndexer;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ClientTableESModelTest
{
	/**
	 * 24 × 60 × 60 × 1000 milliseconds.
	 */
	private static final long DAY = 86400000L;

	private static JSONObject page(long startTime, int startFrom) throws Exception
	{
		// endTime is startTime + DAY - 1, so the window ends on the last millisecond of the day
		// and leaves out the next day's first.
		String request = new JSONObject().put("TABLE_ID", 40).put("STARTFROM", startFrom).put("PAGE_LENGTH", 2).put("startTime", startTime).put("endTime", startTime + DAY - 1).toString();
		JSONObject answer = new JSONObject(StartedProgram.post("/ClientTableServlet", Map.of("request", request)));
		assertEquals(0, answer.getInt("STATUS_CODE"), answer.toString());
		return answer;
	}

	@Test
	void anEmptyDayAnswersNoRowsAndLogsOfADayArePaged() throws Exception
	{
		// The first day from 1972 on that holds no logs yet (the index is this copy's own, under
		// target/): an empty page, then a day of this run's logs alone
		long day = 63072000000L;
		JSONObject empty;
		while ((empty = page(day, 1)).getLong("TOTAL_COUNT") > 0)
		{
			day += DAY;
		}
		assertEquals(0, empty.getJSONArray("response").length());
		for (int i = 0; i < 3; i++)
		{
			LogIndexer.index(Map.of(LogIndexer.TIME_FIELD, day + i * 1000, "hostid", 7, "logtype", "Windows", "message", "log " + i));
		}
		Set<String> messages = new HashSet<>();
		for (int startFrom : new int[] {1, 3})
		{
			JSONObject answer = page(day, startFrom);
			assertEquals(3, answer.getLong("TOTAL_COUNT"));
			JSONArray rows = answer.getJSONArray("response");
			// STARTFROM counts from 1: start 1 returns rows 1 and 2, and start 3 returns row 3
			// alone.
			assertEquals(startFrom == 1 ? 2 : 1, rows.length());
			rows.forEach(row -> messages.add(((JSONObject) row).getString("LOG_message")));
		}
		// Together the two pages must cover all three logs.
		assertEquals(Set.of("log 0", "log 1", "log 2"), messages);
	}
}
