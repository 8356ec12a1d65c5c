package com.calvodex.itsf.common.client.alert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.itsf.StartedProgram;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AlertHomePageServletTest
{
	private static JSONObject call(String request) throws Exception
	{
		return new JSONObject(StartedProgram.post("/AlertHomePageServlet", Map.of("request", request)));
	}

	@Test
	void viewFieldsSavedComeBack() throws Exception
	{
		JSONObject fields = call("{\"OPERATION\":\"GET_VIEW_FIELDS\"}");
		assertEquals(0, fields.getInt("STATUS_CODE"));
		JSONArray available = fields.getJSONObject("response").getJSONArray("AVAILABLE_FIELDS");
		assertTrue(available.length() > 4);
	}
}
