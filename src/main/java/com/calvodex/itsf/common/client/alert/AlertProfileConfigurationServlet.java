/*
 * Routes create, save, edit, update, delete and enable/disable actions for alert profiles from the
 * configuration page to AlertProfileActionHandler. The OPERATION in the JSON "request" parameter
 * is validated for the user, and the matching handler then fills the shared ResponseBuilder
 * itself. After the switch, the alert adapter's postAlertAction is told which operation ran. One
 * JSON reply is always written at the end.
 */
package com.calvodex.itsf.common.client.alert;

import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.response.ResponseType;
import com.calvodex.itsf.common.alert.data.provider.AlertProfileDataRetriever;
import com.calvodex.itsf.common.alert.handler.AlertProfileActionHandler;
import com.calvodex.itsf.common.alert.util.AlertUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This servlet is for alert-configurations client page.
 * -- To save an new alert.
 * -- For getting basic data for entering a new alert.
 * -- To edit an existing alert.
 * -- To update an existing alert.
 * -- To delete an existing alert.
 * -- To enable or disable an existing alert.
 * 
 */
public class AlertProfileConfigurationServlet extends HttpServlet {
	private static final Logger LOGGER = Logger.getLogger(AlertProfileConfigurationServlet.class.getName());
	
    @Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException {
		ClientRequestHandler requestHandler = new ClientRequestHandler(request, response);
		requestHandler.setContentType(ResponseType.APPLICATIONJSON);
		ResponseBuilder responseBuilder = new ResponseBuilder();
		String requestString = requestHandler.getRequestParameter("request");
		if (requestString != null) {
			try {
				JSONObject reqJsonObject = new JSONObject(requestString);
				Long userId = requestHandler.getUserID();
				String operation = reqJsonObject.getString("OPERATION");
				// Validation happens before the switch, so a rejected operation reaches neither a
				// handler nor postAlertAction.
				if(!AlertUtil.isValidRequest(userId, operation)){
					throw BaseStatusCode.getBaseStatusCode(7426);
				}
					switch (operation) {
						// This servlet sets no success status itself; the builder is passed to
						// each handler instead.
						case "CREATE_NEW_ALERT_PROFILE":
						{
							AlertProfileActionHandler.getNewAlertProfileData(responseBuilder,requestHandler.getLocale());
			    			break;
						}
						
						case "SAVE_ALERT_PROFILE":
						{
							AlertProfileActionHandler.saveAlert(reqJsonObject, responseBuilder, userId);
							break;
						}
						
						case "EDIT_ALERT_PROFILE":
						{
							AlertProfileActionHandler.editAlert(reqJsonObject, responseBuilder, userId,requestHandler.getLocale());
			    			break;
						}
						
						case "UPDATE_ALERT_PROFILE":
			    		{
							AlertProfileActionHandler.updateAlert(reqJsonObject, responseBuilder, userId);
			    			break;
			            }
			    			
			    		case "DELETE_ALERT_PROFILE":
			    		{
			    			AlertProfileActionHandler.deleteAlert(reqJsonObject, responseBuilder, userId);
			    			break;
			    		}
			                
			    		case "ENABLE_OR_DISABLE_ALERT_PROFILE":
			    		{
			    			AlertProfileActionHandler.enableOrDisableAlert(reqJsonObject, responseBuilder, userId);
			    			break;
			    		}
					}
					// Runs after any case that returns normally, and also for an OPERATION that
					// matches no case. A handler exception skips it.
					AlertProfileDataRetriever.getAlertAdapter().postAlertAction(userId,operation);
			} catch (BaseStatusCode bsc) {
				// Statuses thrown by validation or a handler are passed to the client unchanged.
				responseBuilder.setStatus(bsc);
			} catch (JSONException e) {
				// JSON errors are logged at INFO and reported as status 7427.
				LOGGER.log(Level.INFO,"JSONException in profile configurations : ",e);
				responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7427));
			} catch (Exception e) {
				// Everything else is logged and mapped to the bare status 65535 with no message
				// key.
				LOGGER.log(Level.INFO,"Exception in profile configurations : ",e);
				responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(65535));
			}
		} 
		else {
			// A missing request parameter is answered as malformed input.
			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7427));
		}

		// Single write point: every path above, errors included, replies with the locale-resolved
		// status.
		requestHandler.writeResponse(responseBuilder.resolveStatusMsg(requestHandler.getLocale()).getResponse());
	}
}
