/* Stand-in for the maker's table engine: a table read from the database (written from its callers in this project). */
package com.calvodex.ads.fw.common.table.model;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.db.datasource.DBDataSource;
import com.calvodex.ads.fw.common.db.datasource.KeyBasedSearchResult;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDBDataAdapter;
import com.calvodex.ads.fw.common.table.adapter.ClientTableDataAdapter;
import com.calvodex.ads.fw.common.table.constants.SearchCondition;
import com.calvodex.ads.fw.common.table.request.handler.BaseClientTableRequestHandler;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A table whose rows come from a select query. The query is getDefaultSelectQuery (or the one a
 * model sets on the adapter in selectColumnsForTable) with the table's defined columns; loadResult
 * adds getDefaultCriteria and getFilterCriteria to its criteria, sorts by the request's
 * SORT_COLUMN or getDefaultSortColumn, searches SEARCH_VALUE in the request's SEARCH_COLUMN or
 * getDefaultSearchColumn (through getKeyBasedSearchResult when getKeyBasedSearchConditionColumn
 * names a column), calls postSearchAction, counts and pages.
 */
public class ClientTableDBModel extends ClientTableModel
{
	private static final Logger LOGGER = Logger.getLogger(ClientTableDBModel.class.getName());

	/**
	 * The query the adapter starts with; null lets selectColumnsForTable set or make one.
	 */
	public SelectQuery getDefaultSelectQuery()
	{
		return null;
	}

	@Override
	public BaseClientTableRequestHandler loadRequestHandler(JSONObject requestJSON, Locale locale) throws BaseStatusCode
	{
		return new ClientTableDBRequestHandler(requestJSON, locale);
	}

	@Override
	public ClientTableDataAdapter loadAdapter(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler) throws BaseStatusCode
	{
		ClientTableDBDataAdapter adapter = new ClientTableDBDataAdapter(tableRequestHandler.getTableIdentifier(), requestHandler.getLocale(), requestHandler.getTimeZone(), requestHandler.getDateFormat());
		adapter.setSelectQuery(getDefaultSelectQuery());
		return adapter;
	}

	@Override
	public void selectColumnsForTable(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter) throws BaseStatusCode, JSONException
	{
		((ClientTableDBDataAdapter) tableDataAdapter).addDefinitionColumns();
	}

	@Override
	public JSONArray loadResult(ClientRequestHandler requestHandler, BaseClientTableRequestHandler tableRequestHandler, ClientTableDataAdapter tableDataAdapter, ResponseBuilder responseBuilder) throws BaseStatusCode, JSONException
	{
		ClientTableDBRequestHandler dbRequestHandler = (ClientTableDBRequestHandler) tableRequestHandler;
		ClientTableDBDataAdapter adapter = (ClientTableDBDataAdapter) tableDataAdapter;
		SelectQuery selectQuery = adapter.getSelectQuery();
		Criteria criteria = and(selectQuery.getCriteria(), getDefaultCriteria(requestHandler, dbRequestHandler));
		selectQuery.setCriteria(and(criteria, getFilterCriteria(requestHandler, dbRequestHandler)));
		SortColumn sortColumn = (dbRequestHandler.getSortColumn() != null) ? new SortColumn(dbRequestHandler.getSortColumn(), dbRequestHandler.isAscending()) : getDefaultSortColumn(requestHandler, dbRequestHandler);
		if (sortColumn != null)
		{
			selectQuery.addSortColumn(sortColumn);
		}
		if (getCountFromDistinctColumn())
		{
			adapter.setCountColumn(Column.getColumn(getTableAliasNameToGetCount(), getColumnNameToGetCount()));
		}
		String searchValue = dbRequestHandler.getSearchValue();
		Column searchColumn = (dbRequestHandler.getSearchColumn() != null) ? dbRequestHandler.getSearchColumn() : getDefaultSearchColumn(requestHandler, dbRequestHandler);
		if (searchValue != null && searchColumn != null)
		{
			Column conditionColumn = getKeyBasedSearchConditionColumn(requestHandler, dbRequestHandler);
			if (conditionColumn != null)
			{
				postSearchAction(requestHandler, dbRequestHandler, adapter, responseBuilder);
				int limit = (dbRequestHandler.getLimit() > 0) ? dbRequestHandler.getLimit() : Integer.MAX_VALUE;
				KeyBasedSearchResult searchResult = getKeyBasedSearchResult(adapter, searchColumn, searchValue, conditionColumn, requestHandler.getLocale(), dbRequestHandler.getOffset(), limit);
				if (searchResult == null)
				{
					throw BaseStatusCode.getBaseStatusCode(65535);
				}
				responseBuilder.setTotalCount(searchResult.getTotalCount());
				return searchResult.getResultArrayForClient();
			}
			adapter.setSearch(searchColumn, searchValue);
		}
		postSearchAction(requestHandler, dbRequestHandler, adapter, responseBuilder);
		JSONArray page = adapter.page(dbRequestHandler.getOffset(), dbRequestHandler.getLimit());
		responseBuilder.setTotalCount(adapter.getTotalCount());
		return page;
	}

	protected Criteria getDefaultCriteria(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode
	{
		return null;
	}

	protected Criteria getFilterCriteria(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode
	{
		return null;
	}

	protected SortColumn getDefaultSortColumn(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode
	{
		return null;
	}

	protected Column getDefaultSearchColumn(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode
	{
		return null;
	}

	/**
	 * The column telling per row whether the searched value is a resource key to translate before
	 * matching; null searches the stored values.
	 */
	protected Column getKeyBasedSearchConditionColumn(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler) throws BaseStatusCode
	{
		return null;
	}

	/**
	 * Searches with a case-insensitive contains match on the adapter's query; null on failure.
	 */
	public KeyBasedSearchResult getKeyBasedSearchResult(ClientTableDBDataAdapter emberTableAdapter, Column column, String condnString, Column conditionColumn, Locale locale, int offset, int limit)
	{
		try
		{
			KeyBasedSearchResult searchResult = DBDataSource.getKeyBasedSearchResult(column, condnString, emberTableAdapter.getSelectQuery(), conditionColumn, locale, offset, limit, SearchCondition.CONTAINS_IGNORE_CASE, true);
			searchResult.setResultArrayForClient(emberTableAdapter.getTransformedResult(searchResult.getResultList(), emberTableAdapter.getTableIdentifier().getUniqueId()));
			return searchResult;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.INFO, "Key based search failed", e);
			return null;
		}
	}

	/**
	 * Runs after the search is set and before the rows are read.
	 */
	protected void postSearchAction(ClientRequestHandler requestHandler, ClientTableDBRequestHandler tableRequestHandler, ClientTableDBDataAdapter tableDataAdapter, ResponseBuilder responseBuilder) throws BaseStatusCode
	{
	}

	protected String getTableAliasNameToGetCount()
	{
		return null;
	}

	protected String getColumnNameToGetCount()
	{
		return null;
	}

	/**
	 * True counts the distinct values of getTableAliasNameToGetCount.getColumnNameToGetCount
	 * instead of the rows.
	 */
	protected boolean getCountFromDistinctColumn()
	{
		return false;
	}

	private static Criteria and(Criteria first, Criteria second)
	{
		return (first == null) ? second : (second == null) ? first : first.and(second);
	}
}
