/* Stand-in for the maker's framework response builder: collects the JSON object a servlet writes back (written from its callers in this project). */
package com.calvodex.ads.fw.common.response;

import com.calvodex.ads.fw.common.i18n.I18N;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON object that is sent to the client. Its keys:
 * -- STATUS_CODE and DISPLAYTEXT: the status set by {@link #setStatus(BaseStatusCode)}
 * -- IS_SUCCESS: whether that status is a success (codes 0 and 6657)
 * -- response: the data set by {@link #setResponse(JSONObject)} or {@link #setResponse(JSONArray)}
 * -- TOTAL_COUNT: the row count set by {@link #setTotalCount(long)} or {@link #setCustomTotalCount(long)}
 * -- any key added by {@link #addKeyPair(String, Object)} or {@link #appendValue(String, JSONArray)}
 * A message set by {@link #setCustomStatusMsg(String)} replaces DISPLAYTEXT when
 * {@link #resolveStatusMsg(Locale)} runs.
 */
public class ResponseBuilder {

	private static final String STATUS_CODE = "STATUS_CODE";
	private static final String DISPLAYTEXT = "DISPLAYTEXT";
	private static final String IS_SUCCESS = "IS_SUCCESS";
	private static final String RESPONSE = "response";
	private static final String TOTAL_COUNT = "TOTAL_COUNT";

	private final JSONObject responseJson = new JSONObject();
	private BaseStatusCode status;
	private String customStatusMsg;
	private boolean customTotalCount;

	/**
	 * Sets the status; the display text is resolved again by {@link #resolveStatusMsg(Locale)}.
	 */
	public void setStatus(BaseStatusCode status) {
		this.status = status;
		responseJson.put(STATUS_CODE, status.getStatusCode());
		responseJson.put(DISPLAYTEXT, status.getDisplayText());
		responseJson.put(IS_SUCCESS, status.isSuccess());
	}

	/**
	 * Sets a status that the caller has already put together; its keys (such as STATUS_CODE and
	 * DISPLAYTEXT) are copied into the response as they are.
	 */
	public void setStatus(JSONObject status) throws JSONException {
		this.status = null;
		for (String key : status.keySet()) {
			responseJson.put(key, status.get(key));
		}
	}

	/**
	 * Sets the status text to a bundle key, resolved in {@link #resolveStatusMsg(Locale)}; text that
	 * is not a key is shown as it is.
	 */
	public void setCustomStatusMsg(String customStatusMsg) {
		this.customStatusMsg = customStatusMsg;
	}

	public void setResponse(JSONObject response) {
		responseJson.put(RESPONSE, response);
	}

	public void setResponse(JSONArray response) {
		responseJson.put(RESPONSE, response);
	}

	/**
	 * Sets TOTAL_COUNT, unless a custom total count was set before.
	 */
	public void setTotalCount(long totalCount) {
		if (!customTotalCount) {
			responseJson.put(TOTAL_COUNT, totalCount);
		}
	}

	/**
	 * Sets TOTAL_COUNT to a count of the caller's own, which a later {@link #setTotalCount(long)}
	 * leaves as it is.
	 */
	public void setCustomTotalCount(long totalCount) {
		responseJson.put(TOTAL_COUNT, totalCount);
		customTotalCount = true;
	}

	/**
	 * Puts a value under the key, replacing any value there. Collections and maps become JSON
	 * arrays and objects.
	 */
	public void addKeyPair(String key, Object value) throws JSONException {
		responseJson.put(key, JSONObject.wrap(value));
	}

	/**
	 * Adds the values to the array under the key, creating it when absent.
	 */
	public void appendValue(String key, JSONArray values) throws JSONException {
		JSONArray existing = responseJson.optJSONArray(key);
		if (existing == null) {
			existing = new JSONArray();
			responseJson.put(key, existing);
		}
		for (int i = 0; i < values.length(); i++) {
			existing.put(values.get(i));
		}
	}

	/**
	 * Puts the status text in the given locale: the custom message if one is set, else the text of
	 * the status code. Returns this builder.
	 */
	public ResponseBuilder resolveStatusMsg(Locale locale) {
		if (customStatusMsg != null) {
			responseJson.put(DISPLAYTEXT, I18N.getInstance().getBundle(locale).getString(customStatusMsg));
		} else if (status != null) {
			responseJson.put(DISPLAYTEXT, status.resolveDisplayText(locale).getDisplayText());
		}
		return this;
	}

	/**
	 * The response object itself; changes to it show in the response.
	 */
	public JSONObject getResponseJson() {
		return responseJson;
	}

	/**
	 * The response as JSON text, as written to the client.
	 */
	public String getResponse() {
		return responseJson.toString();
	}
}
