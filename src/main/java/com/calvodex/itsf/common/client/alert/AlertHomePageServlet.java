/*
 * Answers JSON POSTs from the alert home page. The "request" parameter holds a JSON object whose
 * OPERATION picks one of five actions, and AlertUtil.isValidRequest must first approve that
 * operation for the calling user. Each action reads its own fields, then fetches or saves data
 * through AlertFieldHandler or AlertInformationDataRetriever and fills a shared ResponseBuilder.
 * Every outcome, errors mapped to status codes included, ends in one localized JSON write at the
 * bottom.
 */
package com.calvodex.itsf.common.client.alert;

import com.adventnet.persistence.DataAccessException;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.response.ResponseType;
import com.calvodex.itsf.common.alert.data.provider.AlertInformationDataRetriever;
import com.calvodex.itsf.common.alert.handler.AlertFieldHandler;
import com.calvodex.itsf.common.alert.util.AlertUtil;

import java.io.IOException;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This servlet is for alert-home.html client page.
 * -- To get the dashlet count.
 * -- To save the view fields configuration and get the information about already set view fields
 * -- To get the more details like Script details, attachments and remedial data.
 * -- To get the alert information.
 * 
 */
public class AlertHomePageServlet extends HttpServlet
{	
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
    	ClientRequestHandler requestHandler = new ClientRequestHandler(req, resp);
    	ResponseBuilder responseBuilder = new ResponseBuilder();
    	// The content type is set before any branch, so error replies are sent as JSON too.
    	requestHandler.setContentType(ResponseType.APPLICATIONJSON);
    	String request = requestHandler.getRequestParameter("request");
    	
    	if(request != null)
    	{
    		try
    		{
    			JSONObject reqJSONObject = new JSONObject(request);
    			
    			Long userId = requestHandler.getUserID();
    			TimeZone timeZone = requestHandler.getTimeZone();
    			String operation = reqJSONObject.getString("OPERATION");
    			
    			// Validation runs before the switch, so a rejected operation never reaches any
    			// handler and is reported with status 7426.
    			if (!AlertUtil.isValidRequest(userId, operation)) {
    				throw BaseStatusCode.getBaseStatusCode(7426);
    			}
    			   // An OPERATION that matches no case leaves the builder untouched, and the
    			   // response is still written below.
    			   switch(operation){
	    				case"GET_VIEW_FIELDS":
	    					JSONObject resultObj = new JSONObject();
	    					resultObj = AlertFieldHandler.getViewFields(userId, requestHandler.getLocale());
	    					responseBuilder.setResponse(resultObj);
	    					responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
	    					break;
	    					
	    				case"SAVE_VIEW_FIELDS":
	    					String viewFieldsStr = reqJSONObject.getString("FIELDS");
	    					JSONArray viewFields = new JSONArray(viewFieldsStr);
	    					// saveViewFields signals failure by returning false rather than
	    					// throwing, so that case is mapped here to status 7432 with its own
	    					// message key.
	    					if(AlertFieldHandler.saveViewFields(userId, viewFields, requestHandler.getLocale())){
	    						responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
	    					}else{
	    						responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7432, "itsf.alerts.error_while_updating_view_fields"));
	    					}
	    					break;
							
	    				case "GET_ALERT":
		    			{
		    			   String uniqueId = reqJSONObject.getString("ALERTID");
		    			   // getLong throws JSONException when startTime or endTime is missing or
		    			   // not numeric, and the catch below turns that into status 7427.
		    			   Long start = reqJSONObject.getLong("startTime");
		    			   Long end = reqJSONObject.getLong("endTime");
		    			   responseBuilder.setResponse(AlertInformationDataRetriever.getAlert(uniqueId,start,end,requestHandler.getLocale(),requestHandler.getTimeZone(),requestHandler.getDateFormat()));
		    			   responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
		    			   break;
		    			}
		    			
		    			case "GET_MORE_DETAILS":
			    		{
			    		   String alertid = reqJSONObject.getString("ALERTID");
			    		   Long sTime = reqJSONObject.getLong("startTime");
			    		   Long eTime = reqJSONObject.getLong("endTime");
			    		   responseBuilder.setResponse(AlertInformationDataRetriever.getMoreDetails(alertid,sTime,eTime,requestHandler.getLocale(),requestHandler.getTimeZone(),requestHandler.getDateFormat()));
			    		   responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
			    		   break;
			    		}
			    		
		    			case "GET_ALERT_CATEGORY_DATA":
		    			{
		    				String criteria = reqJSONObject.getString("criteria");
		    				Long startTime = reqJSONObject.getLong("startTime");
		    				Long endTime = reqJSONObject.getLong("endTime");
		    			
		    				// Unlike the other cases, the result goes under the key
		    				// alertWidgetCount via addKeyPair instead of setResponse. The time
		    				// zone used is the one read before the switch.
		    				JSONArray resultArr = AlertInformationDataRetriever.getCategoryBasedCount(criteria, startTime, endTime,timeZone,userId);
		    				responseBuilder.addKeyPair("alertWidgetCount", resultArr);
		    				responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
		    				break;
		    			}
    				}
    		}
    		catch(BaseStatusCode bsc)
    		{
    			// BaseStatusCode is itself thrown, so a status raised by validation or by any
    			// called handler is passed through unchanged.
    			responseBuilder.setStatus(bsc);
    		}
    		catch(JSONException e)
    		{
    			// Unparseable request JSON or a missing required field lands here.
    			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7427));
    		}
    		catch(DataAccessException e)
    		{
    			// Database access failures from the retrievers get their own status, ahead of the
    			// generic catch.
    			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7429));
    		}            
    		catch(Exception e)
    		{
    			// Any other exception falls back to status 65535 with a generic alert-data message
    			// key.
    			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(65535, "itsf.alert.error_getting_data"));
    		}
    	}
    	
        // resolveStatusMsg turns the status into a message for the client's locale before the body
        // is written.
        requestHandler.writeResponse(responseBuilder.resolveStatusMsg(requestHandler.getLocale()).getResponse());
    }
}
