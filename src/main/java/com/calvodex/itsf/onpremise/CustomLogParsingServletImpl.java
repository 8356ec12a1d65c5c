package com.calvodex.itsf.onpremise;

import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.settings.customparser.servlet.CustomLogParsingServlet;
import com.calvodex.itsf.common.settings.customparser.util.ClpUtils;

import java.util.Map;

import javax.servlet.ServletException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The custom log parser endpoint of this server (/CustomLogParsingServlet): hosts as the signed-in
 * user may see them, and the logs to check a pattern against from the log index.
 */
public class CustomLogParsingServletImpl extends CustomLogParsingServlet {

	/**
	 * How many of the latest logs a pattern is checked against.
	 */
	private static final int VALIDATE_SAMPLE_SIZE = 100;

	@Override
	protected Map<String, String> getHostIdToDisplayNameMap(ClientRequestHandler requestHandler) throws BaseStatusCode, ServletException {
		// Only the hosts that the signed-in user's access resource allows are mapped.
		return ClpUtils.getHostIdToDisplayNameMap(UserAccessResource.getUserAccessResource(requestHandler.getUserID()));
	}

	/**
	 * The messages of the latest logs of the format named formatName, of the host hostName when
	 * given, between startTime and endTime (as in EVENT_DETAILS); newest first.
	 */
	@Override
	protected JSONArray getLogsToValidatePattern(JSONObject reqJsonObject, ClientRequestHandler requestHandler) throws Exception {
		JSONArray messages = new JSONArray();
		// The request must carry formatName, or the lookup throws JSONException. hostName,
		// startTime and endTime are optional.
		for (Map<String, Object> log : ClpActionsImpl.getLogs(reqJsonObject, VALIDATE_SAMPLE_SIZE)) {
			// Logs without a message are skipped, so the array may hold fewer than
			// VALIDATE_SAMPLE_SIZE entries.
			if (log.get("message") != null) {
				messages.put(log.get("message").toString());
			}
		}
		return messages;
	}
}
