/* Stand-in for the maker's table engine: the request JSON of one database table request (written from its callers in this project). */
package com.calvodex.ads.fw.common.table.request.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.calvodex.ads.fw.common.response.BaseStatusCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds paging, search, sort and list values to the request JSON of a database table:
 * -- STARTFROM: the first row, counted from 1 (default 1); PAGE_LENGTH, or else LIMIT: rows per page (default 0, all rows)
 * -- SEARCH_VALUE: text the search column must contain; SEARCH_COLUMN: "Table.COLUMN" (default: the model's)
 * -- SORT_COLUMN: "Table.COLUMN" (default: the model's); SORT_ORDER: "asc" (default) or "desc"
 * -- OU_FILTER: one OU distinguished name or a JSON array of them
 */
public class ClientTableDBRequestHandler extends BaseClientTableRequestHandler
{
	private int offset;
	private final int limit;

	public ClientTableDBRequestHandler(JSONObject request, Locale locale) throws BaseStatusCode
	{
		super(request, locale);
		offset = Math.max(request.optInt("STARTFROM", 1) - 1, 0);
		limit = request.has("PAGE_LENGTH") ? request.optInt("PAGE_LENGTH", 0) : request.optInt("LIMIT", 0);
	}

	/**
	 * The first row of the page, counted from 0.
	 */
	public int getOffset()
	{
		return offset;
	}

	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	/**
	 * Rows per page; 0 or less means all rows.
	 */
	public int getLimit()
	{
		return limit;
	}

	/**
	 * The search text, or null when the request searches nothing.
	 */
	public String getSearchValue()
	{
		String value = getOptString("SEARCH_VALUE", "");
		return value.isEmpty() ? null : value;
	}

	public Column getSearchColumn()
	{
		return getColumn("SEARCH_COLUMN");
	}

	public Column getSortColumn()
	{
		return getColumn("SORT_COLUMN");
	}

	public boolean isAscending()
	{
		return !"desc".equalsIgnoreCase(getOptString("SORT_ORDER", "asc"));
	}

	/**
	 * The values of the key: a JSON array, a comma separated text or a single value, given as Long
	 * (text that is no number throws status 7427). Callers pass isID true.
	 */
	public List<Object> getCustomValues(String key, String tableName, String columnName, boolean isID) throws BaseStatusCode
	{
		Object value = getObject(key);
		List<Object> values = new ArrayList<>();
		if (value instanceof JSONArray)
		{
			((JSONArray) value).forEach(values::add);
		}
		else if (value != null)
		{
			for (String part : value.toString().split(","))
			{
				if (!part.trim().isEmpty())
				{
					values.add(part.trim());
				}
			}
		}
		try
		{
			values.replaceAll(entry -> Long.valueOf(entry.toString()));
		}
		catch (NumberFormatException e)
		{
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		return values;
	}

	/**
	 * Rows whose column is one of the values of the key.
	 */
	public Criteria getSQLCustomCriteria(String key, String tableName, String columnName, boolean isID) throws BaseStatusCode
	{
		return new Criteria(Column.getColumn(tableName, columnName), getCustomValues(key, tableName, columnName, isID).toArray(), 8);
	}

	/**
	 * Rows whose column (the parent OU's distinguished name) is one of the OUs of OU_FILTER, or
	 * null when no OU is given.
	 */
	public Criteria getSQLOUFilterCriteria(String tableName, String columnName) throws BaseStatusCode
	{
		Object filter = getOptObject("OU_FILTER", null);
		List<Object> ous = new ArrayList<>();
		if (filter instanceof JSONArray)
		{
			((JSONArray) filter).forEach(ous::add);
		}
		else if (filter != null && !filter.toString().isEmpty())
		{
			ous.add(filter.toString());
		}
		return ous.isEmpty() ? null : new Criteria(Column.getColumn(tableName, columnName), ous.toArray(), 8);
	}

	private Column getColumn(String key)
	{
		String name = getOptString(key, "");
		int dot = name.indexOf('.');
		return (dot < 1) ? null : Column.getColumn(name.substring(0, dot), name.substring(dot + 1));
	}
}
