/* Stand-in for the maker's table engine: the steps of one table request (written from its callers in this project). */
package com.calvodex.ads.fw.common.table.model;

import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.table.TableUniqueIdentifier;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.structure.ClientTableStructureProviderImpl;

import java.io.IOException;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A table served to the client. execute runs the steps in this order, each of which a model may
 * override: loadRequestHandler, checkISAllowedAccess (false gives status 7426), the structure
 * under TABLE_STRUCTURE.structure, loadAdapter, preAction, selectColumnsForTable,
 * finalizeSelectQuery, loadResult, customizeSearchResults, postProcessResult, the rows under
 * "response", postAction. The status is 0 unless a step sets another or fails.
 */
public abstract class ClientTableModel
{
	private static final Logger LOGGER = Logger.getLogger(ClientTableModel.class.getName());

	public void execute(ClientRequestHandler requestHandler, JSONObject requestJSON, ResponseBuilder responseBuilder) throws IOException
	{
		try
		{
			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
			BaseClientTableRequestHandler tableRequestHandler = loadRequestHandler(requestJSON, requestHandler.getLocale());
			if (!checkISAllowedAccess(requestHandler, tableRequestHandler))
			{
				throw BaseStatusCode.getBaseStatusCode(7426);
			}
			TableUniqueIdentifier identifier = tableRequestHandler.getTableIdentifier();
			JSONObject structure = ClientTableStructureProviderImpl.getProvider(identifier).getStructure(identifier);
			responseBuilder.addKeyPair("TABLE_STRUCTURE", new JSONObject().put("structure", structure));
			ClientTableDataAdapter tableDataAdapter = loadAdapter(requestHandler, tableRequestHandler);
			preAction(requestHandler, tableRequestHandler, responseBuilder);
			selectColumnsForTable(requestHandler, tableRequestHandler, tableDataAdapter);
			finalizeSelectQuery(requestHandler, tableRequestHandler, tableDataAdapter, responseBuilder);
			JSONArray result = loadResult(requestHandler, tableRequestHandler, tableDataAdapter, responseBuilder);
			result = customizeSearchResults(requestHandler, tableRequestHandler, result);
			result = postProcessResult(requestHandler, tableRequestHandler, tableDataAdapter, responseBuilder, result);
			responseBuilder.setResponse(result);
			postAction(requestHandler, tableRequestHandler, responseBuilder);
		}
		catch (BaseStatusCode statusCode)
		{
			responseBuilder.setStatus(statusCode);
		}
		catch (JSONException e)
		{
			LOGGER.log(Level.INFO, "Table request failed", e);
			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7427));
		}
		catch (RuntimeException e)
		{
			LOGGER.log(Level.SEVERE, "Table request failed", e);
			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(65535));
		}
	}

	public BaseClientTableRequestHandler loadRequestHandler(JSONObject requestJSON, Locale locale) throws BaseStatusCode
	{
		return new BaseClientTableRequestHandler(requestJSON, locale);
	}

	public abstract ClientTableDataAdapter loadAdapter(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler) throws BaseStatusCode;

	public abstract void selectColumnsForTable(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter) throws BaseStatusCode, JSONException;

	/**
	 * Reads the page of rows and sets the total count on the response.
	 */
	public abstract JSONArray loadResult(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter, ResponseBuilder responseBuilder) throws BaseStatusCode, JSONException;

	protected boolean checkISAllowedAccess(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler) throws BaseStatusCode
	{
		return true;
	}

	public void preAction(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ResponseBuilder responseBuilder) throws BaseStatusCode
	{
	}

	public void finalizeSelectQuery(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter, ResponseBuilder responseBuilder) throws BaseStatusCode
	{
	}

	public JSONArray customizeSearchResults(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, JSONArray resultJsonArray) throws BaseStatusCode
	{
		return resultJsonArray;
	}

	public JSONArray postProcessResult(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter, ResponseBuilder responseBuilder, JSONArray resultJSONArray) throws BaseStatusCode, JSONException
	{
		return resultJSONArray;
	}

	public void postAction(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ResponseBuilder responseBuilder) throws BaseStatusCode
	{
	}
}
