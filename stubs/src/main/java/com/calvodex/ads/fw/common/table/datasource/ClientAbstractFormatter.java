/* Stand-in for the maker's table engine: reads a table's columns and formats its rows (written from its callers in this project). */
package com.calvodex.ads.fw.common.table.datasource;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.TableDefinitions;
import com.calvodex.ads.fw.common.table.TableUniqueIdentifier;
import com.calvodex.ads.fw.common.table.converter.DataConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the COLUMNDEFINITION of a table into column objects of type T and turns result rows keyed
 * by T into client JSON: each value passes through the column's transformer, if any, and is put
 * under getCustomResultKeyName; null values are left out.
 */
public abstract class ClientAbstractFormatter<T>
{
	private static final String ORIGINAL_COLUMNS = "original_columns";
	private static final String PSEUDO_COLUMNS = "pseudo_columns";

	/**
	 * Returns the converter of the column, or null when it has none.
	 */
	protected abstract DataConverter<T, Object> getTransformer(T data, String uniqueID);

	protected abstract String getCustomResultKeyName(T data);

	/**
	 * Remembers that the column of this table is converted by the transformer of this id.
	 */
	protected abstract boolean checkAndAddtransformerCache(String uniqueID, T data, Long transformerID);

	protected abstract T getNewColumn(JSONObject singleObject) throws JSONException;

	protected abstract boolean verifySkipListAndAllowedList(T column, ArrayList<T> skipList, ArrayList<T> allowdList);

	protected boolean isValidColumn(JSONObject singleObject) throws JSONException
	{
		return !singleObject.optString("COLUMNNAME").isEmpty();
	}

	/**
	 * The table's columns read from the index or database, pseudo columns left out.
	 */
	public ArrayList<T> getColumnList(TableUniqueIdentifier identifier) throws BaseStatusCode
	{
		return getAllColumns(identifier, null).get(ORIGINAL_COLUMNS);
	}

	public ArrayList<T> getColumnList(TableUniqueIdentifier identifier, ArrayList<T> allowedColumns) throws BaseStatusCode
	{
		return getAllColumns(identifier, allowedColumns).get(ORIGINAL_COLUMNS);
	}

	public Map<String, ArrayList<T>> getAllColumns(TableUniqueIdentifier identifier) throws BaseStatusCode
	{
		return getAllColumns(identifier, null);
	}

	/**
	 * Splits the table's columns into "original_columns" and "pseudo_columns" (PSEUDO true: not
	 * stored, their value comes from the transformer alone). A null allowed list keeps every column.
	 * Throws status 7427 for a table id without a definition.
	 */
	public Map<String, ArrayList<T>> getAllColumns(TableUniqueIdentifier identifier, ArrayList<T> allowedColumns) throws BaseStatusCode
	{
		JSONObject table = TableDefinitions.getTable(identifier.getUniqueId());
		if (table == null)
		{
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		ArrayList<T> original = new ArrayList<>();
		ArrayList<T> pseudo = new ArrayList<>();
		try
		{
			JSONArray definitions = table.getJSONArray("COLUMNDEFINITION");
			for (int i = 0; i < definitions.length(); i++)
			{
				JSONObject definition = definitions.getJSONObject(i);
				if (!isValidColumn(definition))
				{
					continue;
				}
				T column = getNewColumn(definition);
				if (!verifySkipListAndAllowedList(column, null, allowedColumns))
				{
					continue;
				}
				if (definition.has("TRANSFORMER_ID"))
				{
					checkAndAddtransformerCache(identifier.getUniqueId(), column, definition.getLong("TRANSFORMER_ID"));
				}
				(definition.optBoolean("PSEUDO") ? pseudo : original).add(column);
			}
		}
		catch (JSONException e)
		{
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		Map<String, ArrayList<T>> columns = new HashMap<>();
		columns.put(ORIGINAL_COLUMNS, original);
		columns.put(PSEUDO_COLUMNS, pseudo);
		return columns;
	}

	public JSONArray getTransformedData(List<? extends Map<T, Object>> result, Locale locale, TimeZone timeZone, String dateFormat, String uniqueID) throws JSONException
	{
		return getTransformedDataWithDummyValue(result, null, locale, timeZone, dateFormat, uniqueID);
	}

	/**
	 * Like getTransformedData, and each dummy (pseudo) column gets the value its transformer makes
	 * from the row.
	 */
	public JSONArray getTransformedDataWithDummyValue(List<? extends Map<T, Object>> result, List<T> dummyColumns, Locale locale, TimeZone timeZone, String dateFormat, String uniqueID) throws JSONException
	{
		JSONArray rows = new JSONArray();
		for (Map<T, Object> row : result)
		{
			JSONObject rowJson = new JSONObject();
			for (Map.Entry<T, Object> entry : row.entrySet())
			{
				putValue(rowJson, entry.getKey(), entry.getValue(), row, locale, timeZone, dateFormat, uniqueID);
			}
			if (dummyColumns != null)
			{
				for (T column : dummyColumns)
				{
					putValue(rowJson, column, null, row, locale, timeZone, dateFormat, uniqueID);
				}
			}
			rows.put(rowJson);
		}
		return rows;
	}

	private void putValue(JSONObject rowJson, T column, Object value, Map<T, Object> row, Locale locale, TimeZone timeZone, String dateFormat, String uniqueID) throws JSONException
	{
		DataConverter<T, Object> transformer = getTransformer(column, uniqueID);
		if (transformer != null)
		{
			Map<Object, Object> context = new HashMap<>();
			context.put("conversionLocale", locale);
			if (timeZone != null)
			{
				context.put("clienttimezone", timeZone);
			}
			if (dateFormat != null)
			{
				context.put("dateFormat", dateFormat);
			}
			value = transformer.transform(value, row, context);
		}
		if (value != null)
		{
			rowJson.put(getCustomResultKeyName(column), value);
		}
	}
}
