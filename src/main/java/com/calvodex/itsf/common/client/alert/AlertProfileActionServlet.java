/*
 * Handles alert profile export and import from the alert pages. Both operations arrive as JSON in
 * the "request" parameter and are first checked with AlertUtil.isValidRequest. Export serializes
 * the chosen profiles into an in-memory buffer and streams it back as an XML file attachment
 * through fillResponse, so on success no JSON reply is written. Import reads the uploaded file
 * from the raw request, hands it to AlertProfileImportHandler, and maps its status string to a
 * status code before writing a JSON reply.
 */
package com.calvodex.itsf.common.client.alert;

import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.alert.data.provider.AlertProfileDataRetriever;
import com.calvodex.itsf.common.alert.export.AlertProfileExportHandler;
import com.calvodex.itsf.common.alert.export.AlertProfileImportHandler;
import com.calvodex.itsf.common.alert.util.AlertUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This servlet is for alert-home.html and alert-configurations client page.
 * -- To export profiles.
 * -- To import profiles.
 * 
 */

public class AlertProfileActionServlet extends HttpServlet
{	  
	private static final Logger LOGGER = Logger.getLogger(AlertProfileActionServlet.class.getName());
	
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
    	ClientRequestHandler requestHandler = new ClientRequestHandler(req, resp);
    	ResponseBuilder responseBuilder = new ResponseBuilder();
    	String request = requestHandler.getRequestParameter("request");
    	
    	if(request != null)
    	{
    		JSONObject reqJSONObject = null;
    		try
    		{
    			reqJSONObject = new JSONObject(request);
    			String operation = reqJSONObject.getString("OPERATION");
        		 
        		 // This check runs before the switch, so neither export nor import starts for a
        		 // rejected operation. The thrown status is written by the BaseStatusCode catch
        		 // below.
        		 if (!AlertUtil.isValidRequest(requestHandler.getUserID(), operation)) {
        			 throw BaseStatusCode.getBaseStatusCode(7426);
        		 }
        			 
        			 switch(operation){
        			 	case "ALERT_PROFILE_EXPORT":
        			 	{
        			 		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            String exportMode = "attachment";
                            // A timestamp plus a random number below 1000 varies the name, e.g.
                            // millis 5000 and random 42 give AlertProfile_5000_42.xml.
                            String garb = System.currentTimeMillis() + "_" + new Random().nextInt( 1000 );
                            String exportFileName = "AlertProfile" + "_" + garb + "." + "xml"; 
                            
                            // The header has to be added before fillResponse writes the body,
                            // because headers cannot change once the response is committed.
                            resp.addHeader("Content-Disposition", exportMode + "; filename=" + exportFileName);
                            JSONArray alertIds = reqJSONObject.getJSONArray("ALERT_PROFILE_IDS");
                            
                          //exporting the profiles
                            
                            InputStream inputStream = null;
                            
                            try
                           	{
                            	// The whole export is built in memory and then copied into a new
                            	// input stream, so fillResponse only starts writing after the
                            	// export has finished.
                            	AlertProfileExportHandler.exportAlertProfile(alertIds, outputStream, requestHandler.getUserID(), requestHandler.getLocale());  
                            	inputStream = new ByteArrayInputStream(outputStream.toByteArray());
                            	fillResponse("application/xml", resp, inputStream);
                            }catch(Exception e){
                            	// Any export or streaming failure is logged and rethrown as status
                            	// 65535, which the outer BaseStatusCode catch writes as JSON.
                            	LOGGER.log(Level.SEVERE, "Exception while filling response for profile export ", e);
                            	throw BaseStatusCode.getBaseStatusCode(65535, "Error while exporting profile");
                            }finally{
                            	// This runs whether or not the export throws. inputStream is still
                            	// null if the export fails before the stream is created.
                            	if(inputStream != null){
                            		inputStream.close();
                             	}
                            	if(outputStream != null){
                            		outputStream.close();
                            	}
                        	}
                            break;
        			 	}
        			 	
        			 	case "ALERT_PROFILE_IMPORT":
        			 	{
        			 		InputStream stream=null;
            				// The uploaded file is taken from the raw servlet request by the alert
            				// adapter, not from the JSON.
            				stream = AlertProfileDataRetriever.getAlertAdapter().getInputStreamFromImportFile(req);
            				
            				// optString avoids a JSONException when SELECTED_ALERTS is absent.
            				String duplicateAlerts = reqJSONObject.optString("SELECTED_ALERTS");
            				
            				JSONObject returnObject = AlertProfileImportHandler.importAlertProfile(stream, requestHandler.getUserID(),duplicateAlerts);
            				
            				// A null result leaves the builder with neither status nor response,
            				// yet a reply is still written.
            				if(returnObject != null){
            					// Maps the import status string to a status code. Any other string
            					// leaves the status unset but still returns the object.
            					switch(returnObject.getString("status")){
        					case "duplicate":
        						responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(1002003));
        						break;
        					case "invalidname":
        						responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(1002004));
        						break;
        					case "invalidprofile":
        						responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(1002005));
        						break;
        					case "knownError":
        						// The import handler stores a BaseStatusCode object, not a JSON
        						// value, under responseError, hence the cast.
        						if (returnObject.has("responseError")) {
        							responseBuilder.setStatus((BaseStatusCode) returnObject.get("responseError"));
        						}
        					}
        					responseBuilder.setResponse(returnObject);
            				}
            				requestHandler.writeResponse(responseBuilder.resolveStatusMsg(requestHandler.getLocale()).getResponse());
        			 	}
        			}
        	}
    		catch(BaseStatusCode bsc)
    		{
    			// Statuses thrown by validation or export land here and are written as JSON. For
    			// an export, the attachment header has already been added by this point.
    			responseBuilder.setStatus(bsc);
    			requestHandler.writeResponse(responseBuilder.resolveStatusMsg(requestHandler.getLocale()).getResponse());
    		}
    		catch(Exception e)
    		{
    			// Any other failure, such as a JSON parse error, is logged and reported with
    			// status 1002006.
    			LOGGER.log(Level.SEVERE, "Exception while export and import of alert profiles ", e);
    			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(1002006));
    			requestHandler.writeResponse(responseBuilder.resolveStatusMsg(requestHandler.getLocale()).getResponse());
    		}
    	}
    }     
    
    /**
     * Load the Inputstream read from file to response.
     * @param contentType
     * @param response
     * @param inputStream
     * @throws IOException
     */
    public void fillResponse(String contentType, HttpServletResponse response, InputStream inputStream) throws IOException
	{
		response.setContentType(contentType);
		// Both streams are closed on exit. bout closes first, which flushes buffered bytes to the
		// response before the input is closed, and closing it also closes the servlet output
		// stream.
		try (BufferedInputStream bin = new BufferedInputStream(inputStream)) {
			try (BufferedOutputStream bout = new BufferedOutputStream(response.getOutputStream())){
				byte[] buff = new byte[32 * 1024];
				int len = 0;
				// Copies in 32 KB chunks until read returns -1 at end of stream.
				while((len = bin.read(buff)) > 0){
					bout.write(buff, 0, len);
				}
			}
		}
	}
}
