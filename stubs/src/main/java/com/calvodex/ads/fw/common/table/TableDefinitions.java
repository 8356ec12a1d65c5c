/* Stand-in for the maker's table engine: the table and transformer definitions (written from its callers in this project). */
package com.calvodex.ads.fw.common.table;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Reads the table definitions from the classpath resource "/tables.json" once.
 * -- "TABLES": table id -> {NAME, MODEL, STRUCTURE_PROVIDER (optional), COLUMNDEFINITION}
 * -- "TRANSFORMERS": transformer id -> {CLASS, METHOD, ARGS (optional "Table.COLUMN" list)}
 */
public class TableDefinitions
{
	private static final JSONObject DEFINITIONS = load();

	private static JSONObject load()
	{
		try (InputStream stream = TableDefinitions.class.getResourceAsStream("/tables.json"))
		{
			return new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
		}
		catch (IOException | RuntimeException e)
		{
			throw new IllegalStateException("The table definitions /tables.json could not be read", e);
		}
	}

	/**
	 * Returns the definition of one table, or null when the id is not defined.
	 */
	public static JSONObject getTable(String tableId)
	{
		return tableId == null ? null : DEFINITIONS.getJSONObject("TABLES").optJSONObject(tableId);
	}

	/**
	 * Returns the table of a request JSON: its TABLE_ID, or else the id of the table whose NAME is
	 * its TABLE_NAME; null when neither is given or the name is unknown.
	 */
	public static String getTableId(JSONObject request)
	{
		if (request.has("TABLE_ID"))
		{
			return request.get("TABLE_ID").toString();
		}
		String tableName = request.optString("TABLE_NAME", "");
		JSONObject tables = DEFINITIONS.getJSONObject("TABLES");
		Iterator<String> ids = tables.keys();
		while (ids.hasNext())
		{
			String id = ids.next();
			if (tables.getJSONObject(id).optString("NAME").equalsIgnoreCase(tableName))
			{
				return id;
			}
		}
		return null;
	}

	/**
	 * Returns the definition of one transformer, or null when the id is not defined.
	 */
	public static JSONObject getTransformer(Long transformerId)
	{
		return transformerId == null ? null : DEFINITIONS.getJSONObject("TRANSFORMERS").optJSONObject(transformerId.toString());
	}
}
