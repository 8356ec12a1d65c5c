/*
 * Supplies the reference data the alert configuration page needs to build its profile form. A JSON
 * "request" parameter carries an OPERATION, which AlertUtil.isValidRequest must accept for the
 * user. Each of the six cases then asks AlertProfileDataRetriever for localized lists and wraps
 * them under fixed keys in the response. A missing request parameter is reported as status 7427,
 * and every path ends in the same single write.
 */
package com.calvodex.itsf.common.client.alert;

import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.response.ResponseType;
import com.calvodex.itsf.common.alert.data.provider.AlertProfileDataRetriever;
import com.calvodex.itsf.common.alert.util.AlertUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This servlet is for alert-configurations client page.
 * -- To populate the fields in the profile UI. 
 * Like Category Data, Group Data, Compliance Policy Data, Custom Fields, Message Fields etc.,
 * 
 */
public class AlertProfileConfigDataRetrieverServlet extends HttpServlet {

    @Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {

		ClientRequestHandler requestHandler = new ClientRequestHandler(request, response);
		requestHandler.setContentType(ResponseType.APPLICATIONJSON);
		ResponseBuilder responseBuilder = new ResponseBuilder();
		String requestString = requestHandler.getRequestParameter("request");
		if (requestString != null) {
			try {
				JSONObject reqJsonObject = new JSONObject(requestString);
				Long userId = requestHandler.getUserID();
				String operation = reqJsonObject.getString("OPERATION");
				// A rejected operation throws status 7426 before any data is loaded.
				if(!AlertUtil.isValidRequest(userId, operation)){
					throw BaseStatusCode.getBaseStatusCode(7426);
				}
					switch (operation) {
					
					case "GET_PREDEFINED_ALERT_CATEGORY_DATA": {

						// Each case wraps its arrays in a new object under a fixed key, here
						// LOG_TYPE_DATA, before calling setResponse.
						JSONArray reportCategoryArr = AlertProfileDataRetriever.getPredefinedReportCategories(requestHandler.getLocale());
						JSONObject categoryObj = new JSONObject();
						categoryObj.put("LOG_TYPE_DATA",reportCategoryArr);
						responseBuilder.setResponse(categoryObj);
						responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
						break;
					}

					case "GET_PREDEFINED_ALERT_GROUP_DATA": {

						// optLong returns 0 when LOGTYPE is absent or not a number, so the groups
						// are looked up for id 0 instead of the request failing.
						Long reportCategoryId = reqJsonObject.optLong("LOGTYPE");
						JSONArray predefinedReportCategoriesAndGroups = AlertProfileDataRetriever.getPredefinedReportGroups(reportCategoryId,requestHandler.getLocale());
						JSONObject groupObj = new JSONObject();
						groupObj.put("REPORTS_CATEGORY_DATA",predefinedReportCategoriesAndGroups);
						responseBuilder.setResponse(groupObj);
						responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
						break;
					}
					
					
					case "GET_COMPLIANCE_POLICIES_LIST": {

						JSONArray compliancePolicies = AlertProfileDataRetriever.getComplianceAlertPolicies(requestHandler.getLocale());
						JSONObject policyData = new JSONObject();
						policyData.put("COMPLIANCE_POLICY_DATA",compliancePolicies);
						responseBuilder.setResponse(policyData);
						responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
						break;
					}


					// Returns two lists in one object, the custom fields and the log type list,
					// each under its own key.
					case "GETCUSTOMFIELDS": {

						JSONArray customFields = AlertProfileDataRetriever.getCustomFields(requestHandler.getLocale());
						JSONArray logtypeList = AlertProfileDataRetriever.getLogTypeList(requestHandler.getLocale());
						JSONObject custom = new JSONObject();
						custom.put("CUSTOM_FIELDS",customFields);
						custom.put("LOGTYPE_LIST",logtypeList);
						responseBuilder.setResponse(custom);
						responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
						break;
					}

					case "GET_FORMAT_MESSAGE_FIELDS": {

						// All alert fields available for building the format message are returned
						// under FORMAT_MSG_FIELDS.
						JSONArray alertFields = AlertProfileDataRetriever.getAllAlertFields(requestHandler.getLocale());
						JSONObject tempObj = new JSONObject();
						tempObj.put("FORMAT_MSG_FIELDS", alertFields); 
						responseBuilder.setResponse(tempObj);
						responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
						break;
					}

					case "GET_MORE_FIELDS": {

						// Here the category id is required: getLong throws JSONException when
						// LOG_TYPE is missing, which gives status 7427. The key is LOG_TYPE, not
						// the LOGTYPE used for groups.
						Long categoryId = reqJsonObject.getLong("LOG_TYPE");
						JSONObject temp = new JSONObject();
						JSONArray tempArr = AlertProfileDataRetriever.getCategorisedAlertFields(requestHandler.getLocale(),categoryId);
						temp.put("MORE_FIELDS",tempArr);
						responseBuilder.setResponse(temp);
						responseBuilder.setStatus(BaseStatusCode
								.getBaseStatusCode(0));
						break;
					}

				}
			} catch (BaseStatusCode bsc) {
				// Status codes thrown above pass through unchanged.
				responseBuilder.setStatus(bsc);
			} catch (JSONException e) {
				// Catches malformed request JSON or a missing required field.
				responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7427));
			} catch (Exception ex) {
				// Any other failure becomes status 65535 with the profile-report-data message key.
				responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(65535,"itsf.alert.error_fetching_profile_report_data"));
			}
		} else {
			// A request without the parameter is treated like malformed JSON.
			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7427));
		}
		// Written once for every path, after the status message is resolved for the client's
		// locale.
		requestHandler.writeResponse(responseBuilder
				.resolveStatusMsg(requestHandler.getLocale()).getResponse());
	}
}
