/* Stand-in for the maker's table engine: the request JSON of one table request (written from its callers in this project). */
package com.calvodex.ads.fw.common.table.request.handler;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.TableDefinitions;
import com.calvodex.ads.fw.common.table.TableUniqueIdentifier;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Read access to the request JSON of a table. The table is the request's TABLE_ID, or else the
 * table whose NAME is the request's TABLE_NAME. The get methods throw status 7427 when the key is
 * missing or of the wrong type (a JSON null gives null); the getOpt methods give the default.
 */
public class BaseClientTableRequestHandler
{
	protected JSONObject reqJsonObject;
	protected TableUniqueIdentifier tableUniqueIdentifier;

	public BaseClientTableRequestHandler(JSONObject request, Locale locale) throws BaseStatusCode
	{
		this.reqJsonObject = request;
		String tableId = TableDefinitions.getTableId(request);
		if (TableDefinitions.getTable(tableId) == null)
		{
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		this.tableUniqueIdentifier = new TableUniqueIdentifier(tableId, request);
	}

	public TableUniqueIdentifier getTableIdentifier()
	{
		return tableUniqueIdentifier;
	}

	public boolean containsParameter(String key)
	{
		return reqJsonObject.has(key);
	}

	public Object getObject(String key) throws BaseStatusCode
	{
		if (!reqJsonObject.has(key))
		{
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		return reqJsonObject.isNull(key) ? null : reqJsonObject.get(key);
	}

	/**
	 * The value as text; an array or object is given in its JSON form.
	 */
	public String getString(String key) throws BaseStatusCode
	{
		Object value = getObject(key);
		return value == null ? null : value.toString();
	}

	public Long getLong(String key) throws BaseStatusCode
	{
		Object value = getObject(key);
		try
		{
			return value == null ? null : Long.valueOf(value.toString());
		}
		catch (NumberFormatException e)
		{
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
	}

	public Boolean getBoolean(String key) throws BaseStatusCode
	{
		Object value = getObject(key);
		if (value == null || value instanceof Boolean)
		{
			return (Boolean) value;
		}
		if (value.toString().equalsIgnoreCase("true") || value.toString().equalsIgnoreCase("false"))
		{
			return Boolean.valueOf(value.toString());
		}
		throw BaseStatusCode.getBaseStatusCode(7427);
	}

	public JSONObject getJSONObject(String key) throws BaseStatusCode
	{
		return reqJsonObject.optJSONObject(key);
	}

	public Object getOptObject(String key, Object defaultValue)
	{
		return reqJsonObject.isNull(key) ? defaultValue : reqJsonObject.get(key);
	}

	public String getOptString(String key, String defaultValue)
	{
		return reqJsonObject.isNull(key) ? defaultValue : reqJsonObject.get(key).toString();
	}

	public Long getOptLong(String key, Long defaultValue)
	{
		try
		{
			return reqJsonObject.isNull(key) ? defaultValue : Long.valueOf(reqJsonObject.get(key).toString());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * True only for true or "true" (any case).
	 */
	public boolean getOptBoolean(String key)
	{
		return reqJsonObject.optBoolean(key, false);
	}
}
