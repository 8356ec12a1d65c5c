/* Stand-in for the maker's table engine: the servlet serving every table (written from its callers in this project). */
package com.calvodex.ads.fw.common.table;

import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.response.ResponseType;
import com.calvodex.ads.fw.common.table.model.ClientTableModel;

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
 * Serves one page of a table. The "request" parameter is the request JSON; its TABLE_ID (or
 * TABLE_NAME) picks the table, whose MODEL class in the table definitions runs the request. The
 * answer is the model's ResponseBuilder JSON; a missing or malformed request or an unknown table
 * gives status 7427.
 */
public class ClientTableServlet extends HttpServlet
{
	private static final Logger LOGGER = Logger.getLogger(ClientTableServlet.class.getName());

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		doPost(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		ClientRequestHandler requestHandler = new ClientRequestHandler(req, resp);
		requestHandler.setContentType(ResponseType.APPLICATIONJSON);
		ResponseBuilder responseBuilder = new ResponseBuilder();
		try
		{
			JSONObject requestJSON = requestHandler.getRequestJSON();
			String tableId = TableDefinitions.getTableId(requestJSON);
			JSONObject table = TableDefinitions.getTable(tableId);
			if (table == null)
			{
				throw BaseStatusCode.getBaseStatusCode(7427);
			}
			ClientTableModel model = (ClientTableModel) Class.forName(table.getString("MODEL")).getDeclaredConstructor().newInstance();
			model.execute(requestHandler, requestJSON, responseBuilder);
		}
		catch (BaseStatusCode statusCode)
		{
			responseBuilder.setStatus(statusCode);
		}
		catch (JSONException e)
		{
			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7427));
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			LOGGER.log(Level.SEVERE, "The model of the table could not be made", e);
			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(65535));
		}
		requestHandler.writeResponse(responseBuilder.resolveStatusMsg(requestHandler.getLocale()).getResponse());
	}
}
