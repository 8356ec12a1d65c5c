/*
 * Servlet that answers POST requests whose "request" parameter holds a JSON object with an
 * OPERATION field. It checks the caller's user ID and the operation with AlertUtil, then hands
 * GET_CONFIGURATION, GET_PROFILES or SAVE_PROFILES to IncidentDataProvider, whose returned code
 * becomes the response status. Every path, errors included, ends in one write of the
 * ResponseBuilder with its message resolved for the request locale.
 */
package com.calvodex.itsf.common.client.alert;

import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.alert.incident.IncidentDataProvider;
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

public class IncidentManagementActionsHandler extends HttpServlet
{
	private static final Logger LOGGER = Logger.getLogger(IncidentManagementActionsHandler.class.getName());

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		ClientRequestHandler requestHandler = new ClientRequestHandler(req, resp);
		String request = requestHandler.getRequestParameter("request");
		ResponseBuilder responseBuilder = new ResponseBuilder();
		if(request != null)
		{
			try
			{
				ADSResourceBundle rb = I18N.getInstance().getBundle(req);
				JSONObject reqJsonObject = new JSONObject(request);
				String operation = reqJsonObject.getString("OPERATION");
				// Starts at 7427, so an OPERATION that matches none of the three branches gets the
				// same code as a missing parameter or malformed JSON.
				int statusCode = 7427;
				Long userId = requestHandler.getUserID();
				// Runs before any dispatch; a rejected user or operation throws status 7426, which
				// the first catch sets as the response status.
				if(!AlertUtil.isValidRequest(userId, operation)) throw BaseStatusCode.getBaseStatusCode(7426);

				if("GET_CONFIGURATION".equals(operation))
				{
					statusCode = IncidentDataProvider.getConfiguration(responseBuilder, rb);
				}
				else if("GET_PROFILES".equals(operation))
				{
					statusCode = IncidentDataProvider.getProfileDetails(reqJsonObject,responseBuilder, rb);
				}
				else if("SAVE_PROFILES".equals(operation))
				{
					statusCode = IncidentDataProvider.saveProfileDetails(reqJsonObject,responseBuilder);
				}
				responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(statusCode));
			}
			catch(BaseStatusCode e)
			{
				// BaseStatusCode is an exception type here; catching it first keeps its own code
				// instead of the generic 7429 below.
				responseBuilder.setStatus(e);
			}
			catch(JSONException e){
				// Reached when the parameter isn't valid JSON or lacks OPERATION, since getString
				// throws for a missing key.
				LOGGER.log(Level.INFO, e.getMessage());
				responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7427));
			}
			catch(Exception e)
			{
				LOGGER.log(Level.INFO, e.getMessage());
				responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7429));
			}
		}
		else responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7427));
		requestHandler.writeResponse(responseBuilder.resolveStatusMsg(requestHandler.getLocale()).getResponse());
	}
}
