/*
 * Serves POST requests whose "request" parameter holds a JSON object. For non-guest callers the
 * ACTION is dispatched to a ClpActions implementation looked up through ObjectFactory, or to
 * ClpUtils for pattern generation, and the resulting JSON is written back through a
 * ResponseBuilder. Failures become status codes on that same response rather than HTTP errors.
 * Concrete subclasses supply the host-name map and the sample logs that two of the actions need.
 */
package com.calvodex.itsf.common.settings.customparser.servlet;

import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.response.ResponseType;
import com.calvodex.ads.fw.common.user.UserHandler;
import com.calvodex.ads.fw.common.util.CommonUtil;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.settings.customparser.handler.ClpActions;
import com.calvodex.itsf.common.settings.customparser.util.ClpUtils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CustomLogParsingServlet extends HttpServlet {

	@Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        ClientRequestHandler requestHandler = new ClientRequestHandler(req, resp);
        requestHandler.setContentType(ResponseType.APPLICATIONJSON);
        String request = requestHandler.getRequestParameter("request");
        ResponseBuilder responseBuilder = new ResponseBuilder();
        // When the parameter is missing the builder is left untouched, yet a response is still
        // written below.
        if (request != null) {
            try {
            	// Guests are refused with status 7426 before any JSON is parsed.
            	if (!UserHandler.isGuest(requestHandler.getUserID())) {
            		ClpActions clpActions = (ClpActions) ObjectFactory.getInstance().getImpl("CUSTOM_LOG_PARSER_ACTION_IMPL_CLASS");
                    ClpActions.setThreadLocale(requestHandler.getLocale());
                	JSONObject reqJsonObject = new JSONObject(request);
                	// Malformed JSON or a missing ACTION key throws a JSONException, which lands
                	// in the generic handler as status 7427.
                	String action = reqJsonObject.getString("ACTION");
					// Actions that only perform a change, and unknown actions, leave this empty
					// object as the reply.
					JSONObject response = new JSONObject();
                	switch (action) {
						case "AUTO_IDENTIFY":
							response = clpActions.getAutoIdentify(reqJsonObject.getString("log"), reqJsonObject.optString("formatName"));
							break;
						case "GENERATE_PATTERN":
							response = ClpUtils.createPattern(reqJsonObject);
							break;
						case "SAVE_RULE":
							// In demo mode each write action is refused with 7426, the same code
							// that is used for guests.
							if(!CommonUtil.isDemo()) {
								clpActions.addCustomParserRule(reqJsonObject);
							} else {
								throw BaseStatusCode.getBaseStatusCode(7426);
							}
							break;
						case "VALIDATE_SAVE_REQUEST":
							clpActions.validateAddRuleRequest(reqJsonObject);
							break;
						case "SAVE_RULES" :
							if(!CommonUtil.isDemo()) {
								JSONArray rules = reqJsonObject.getJSONArray("rules");
								// Rules are saved one by one in array order; if one throws, the
								// remaining rules are skipped and earlier saves are not undone
								// here.
								for (int i = 0; i < rules.length(); i++) {
									JSONObject ruleJsonObject = rules.getJSONObject(i);
									clpActions.addCustomParserRule(ruleJsonObject);
								}
							} else {
								throw BaseStatusCode.getBaseStatusCode(7426);
							}
							break;
						case "EVENT_DETAILS":
							response = clpActions.getEventInfo(requestHandler.getTimeZone(), reqJsonObject);
								break;
						case "GET_CRITERIA":
							response = clpActions.getCriteriaDetails(reqJsonObject, getHostIdToDisplayNameMap(requestHandler));
							break;
						case "VALIDATE_PATTERN":
							// Sample logs are fetched from the subclass only when the client did
							// not send its own LOGS.
							if (!reqJsonObject.has("LOGS")) {
								reqJsonObject.put("LOGS", getLogsToValidatePattern(reqJsonObject, requestHandler));
							}	
							response = clpActions.validatePattern(reqJsonObject); 
							break;
						case "APPLY_PATTERN":
							response = clpActions.applyPattern(reqJsonObject);
							break;
						case "GET_PATTERN_LIST":
							response = clpActions.getListDetails(requestHandler.getLocale());
							break;
						case "DELETE_RULE":
							if(!CommonUtil.isDemo()) {
								clpActions.deleteRule(reqJsonObject);
							}else {
								throw BaseStatusCode.getBaseStatusCode(7426);
							}
							break;
						case "EDIT_DELETE_FIELD":
							if(!CommonUtil.isDemo()) {
								clpActions.removeOrEditField(reqJsonObject);
							} else {
								throw BaseStatusCode.getBaseStatusCode(7426);
							}
							break;
						case "DELETE_LOGTYPE":
							if(!CommonUtil.isDemo()) {
								clpActions.deleteLogFormat(reqJsonObject);
							} else {
								throw BaseStatusCode.getBaseStatusCode(7426);
							}
							break;
						case "UPDATE_OPEN_ATTRIBUTE":
							if(!CommonUtil.isDemo()) {
								clpActions.updateOpenAttributes(reqJsonObject);
							} else {
								throw BaseStatusCode.getBaseStatusCode(7426);
							}
							break;
						default :
							break;
					}
                	responseBuilder.setResponse(response);
            	} else {
            		throw BaseStatusCode.getBaseStatusCode(7426);
            	}            	
            } catch (BaseStatusCode statusCode) {
                // Status codes thrown on purpose, including 7426, are passed to the client as they
                // are.
                responseBuilder.setStatus(statusCode);
            } catch (Exception e) {
                // Any other failure is reported as 7427 and its stack trace is printed.
                responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7427));
                e.printStackTrace();
            }
        }
        // Runs on every path, so the client always gets a body, with status messages resolved for
        // the request locale.
        requestHandler.writeResponse(responseBuilder.resolveStatusMsg(requestHandler.getLocale()).getResponse());
    }

	/**
	 * Hooks for subclasses: the host map feeds GET_CRITERIA, and the log array is stored under
	 * LOGS for VALIDATE_PATTERN.
	 */
	protected abstract Map<String, String> getHostIdToDisplayNameMap(ClientRequestHandler requestHandler) throws BaseStatusCode, ServletException;
	protected abstract JSONArray getLogsToValidatePattern(JSONObject reqJsonObject, ClientRequestHandler requestHandler) throws Exception;

}
