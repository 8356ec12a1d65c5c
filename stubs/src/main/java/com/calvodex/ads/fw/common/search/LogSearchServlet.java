/* Stand-in for the maker's log search: the servlet of the search page (written from its callers in this project). */
package com.calvodex.ads.fw.common.search;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.logsearch.index.util.LogSearchUtils;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.db.DBHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.response.ResponseType;
import com.calvodex.ads.fw.common.search.adapters.LogSearchFormattingAdapter;
import com.calvodex.ads.fw.common.search.adapters.LogSearchInitialDataAdapter;
import com.calvodex.ads.fw.common.search.adapters.SaveSearchAdapter;
import com.calvodex.itsf.common.search.implementations.SaveSearchImpl;
import com.calvodex.itsf.common.search.implementations.SearchFormattingImpl;
import com.calvodex.itsf.common.search.implementations.SearchInitialDataCustomiseImpl;
import com.zoho.za.dae.elastic.LogIndexer;
import com.zoho.za.dae.elastic.Node;
import com.zoho.za.dae.schedule.ArchiveManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.histogram.Histogram;
import org.elasticsearch.search.sort.SortOrder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The framework's part of the log search page, with the product's three plug-ins. The "request"
 * parameter is a JSON object whose ACTION is one of:
 * -- INITIAL_DATA: {"CUSTOM_COMPONENTS", "OPTIONS"} of the page
 * -- SEARCH: startTime, endTime (ms), QUERY (query string, empty for all logs), STARTFROM (from 1),
 *    PAGE_LENGTH (default 25), LIMIT (most logs counted, 0 for all), INTERVAL (chart bucket in ms,
 *    default a fiftieth of the range); gives {"LOGS": [{"ID", "FIELDS": [{"key", "value", ...}]}],
 *    "CHART": [[bucket start, count]]} and TOTAL_COUNT, newest log first
 * -- SAVE_SEARCH: SEARCH_NAME, CRITERIA, CRITERIA_TYPE (default "QUERY") and what the plug-in
 *    reads (DEVICES); gives {"SAVEDSEARCH_ID"}
 * -- GET_SAVED_SEARCHES: the user's saved searches, each with its plug-in data as CUSTOM_PARAMS
 * -- LOAD_SAVED_SEARCH: SAVEDSEARCH_ID; that one saved search of the user, as listed above
 * Other or malformed requests give status 7427, database failures 7429.
 */
public class LogSearchServlet extends HttpServlet
{
	private static final Logger LOGGER = Logger.getLogger(LogSearchServlet.class.getName());
	private static final String SAVED_SEARCHES = "ADSSavedSearches";

	private SaveSearchAdapter saveSearchAdapter;
	private LogSearchInitialDataAdapter initialDataAdapter;

	@Override
	public void init() throws ServletException
	{
		saveSearchAdapter = new SaveSearchImpl();
		initialDataAdapter = new SearchInitialDataCustomiseImpl();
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
			switch (requestJSON.getString("ACTION"))
			{
				case "INITIAL_DATA":
					JSONObject initialData = new JSONObject();
					initialData.put("CUSTOM_COMPONENTS", new JSONObject());
					initialData.put("OPTIONS", initialDataAdapter.getDefaultValues());
					initialDataAdapter.customiseInitialData(initialData);
					responseBuilder.setResponse(initialData);
					break;
				case "SEARCH":
					responseBuilder.setResponse(search(requestJSON, requestHandler, responseBuilder));
					break;
				case "SAVE_SEARCH":
					responseBuilder.setResponse(new JSONObject().put("SAVEDSEARCH_ID", saveSearch(requestJSON, requestHandler.getUserID())));
					break;
				case "GET_SAVED_SEARCHES":
					responseBuilder.setResponse(getSavedSearches(requestHandler.getUserID(), null));
					break;
				case "LOAD_SAVED_SEARCH":
					JSONArray searches = getSavedSearches(requestHandler.getUserID(), requestJSON.getLong("SAVEDSEARCH_ID"));
					if (searches.isEmpty())
					{
						throw BaseStatusCode.getBaseStatusCode(7427);
					}
					responseBuilder.setResponse(searches.getJSONObject(0));
					break;
				default:
					throw BaseStatusCode.getBaseStatusCode(7427);
			}
			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(0));
		}
		catch (BaseStatusCode statusCode)
		{
			responseBuilder.setStatus(statusCode);
		}
		catch (JSONException e)
		{
			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7427));
		}
		catch (DataAccessException e)
		{
			LOGGER.log(Level.SEVERE, "Search request failed", e);
			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7429));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Search request failed", e);
			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(65535));
		}
		requestHandler.writeResponse(responseBuilder.resolveStatusMsg(requestHandler.getLocale()).getResponse());
	}

	private JSONObject search(JSONObject requestJSON, ClientRequestHandler requestHandler, ResponseBuilder responseBuilder) throws Exception
	{
		long startTime = requestJSON.getLong("startTime");
		long endTime = requestJSON.getLong("endTime");
		String query = requestJSON.optString("QUERY", "").trim();
		int from = Math.max(requestJSON.optInt("STARTFROM", 1), 1) - 1;
		int size = requestJSON.optInt("PAGE_LENGTH", 25);
		long limit = Math.max(requestJSON.optLong("LIMIT", 0), 0);
		long interval = Math.max(requestJSON.optLong("INTERVAL", (endTime - startTime) / 50), 1000);
		if (limit > 0)
		{
			size = (int) Math.max(Math.min(size, limit - from), 0);
		}
		String dateFormat = requestHandler.getDateFormat();
		SearchRequest searchRequest = new SearchRequest(dateFormat != null ? dateFormat : "yyyy-MM-dd HH:mm:ss", requestHandler.getTimeZone(), limit);

		JSONArray logs = new JSONArray();
		List<Object> chart = new ArrayList<>();
		long total = 0;
		// Made for each search: the plug-in reads the hosts' names when it is made.
		LogSearchFormattingAdapter formattingAdapter = new SearchFormattingImpl();
		Client client = Node.getClient();
		Set<String> indices = LogSearchUtils.getIndicesInRange(LogIndexer.getLogIndicesSet(), startTime / 1000, endTime / 1000);
		if (!indices.isEmpty())
		{
			ArchiveManager.unArchiveIndices(client, startTime, endTime, true, LogIndexer.INDEX_PREFIX);
			BoolQueryBuilder searchQuery = QueryBuilders.boolQuery().must(QueryBuilders.rangeQuery(LogIndexer.TIME_FIELD).from(startTime).to(endTime));
			if (!query.isEmpty())
			{
				searchQuery.must(QueryBuilders.queryStringQuery(query));
			}
			SearchResponse response = client.prepareSearch(indices.toArray(new String[indices.size()])).setQuery(searchQuery)
					.setFrom(from).setSize(size).addSort(LogIndexer.TIME_FIELD, SortOrder.DESC)
					.addAggregation(AggregationBuilders.histogram("CHART").field(LogIndexer.TIME_FIELD).interval(interval))
					.get();
			total = response.getHits().getTotalHits();
			searchRequest.setIsLimitRestricted(limit > 0 && total > limit);
			Map<String, String> logTypes = getLogTypes();
			for (SearchHit hit : response.getHits().getHits())
			{
				logs.put(formatHit(hit, searchRequest, logTypes, formattingAdapter));
			}
			Histogram histogram = response.getAggregations().get("CHART");
			for (Histogram.Bucket bucket : histogram.getBuckets())
			{
				chart.add(new ArrayList<Object>(Arrays.asList(((Number) bucket.getKey()).longValue(), bucket.getDocCount())));
			}
			formattingAdapter.postProcessResponseResult(searchRequest, chart);
		}
		responseBuilder.setTotalCount(searchRequest.getIsLimitRestricted() ? limit : total);
		return new JSONObject().put("LOGS", logs).put("CHART", new JSONArray(chart));
	}

	/**
	 * One hit as {"ID", "FIELDS"}: each field of the log as {"key", "value" (text)}, the log's time
	 * under the key "time", passed through the formatting plug-in.
	 */
	private JSONObject formatHit(SearchHit hit, SearchRequest searchRequest, Map<String, String> logTypes, LogSearchFormattingAdapter formattingAdapter) throws Exception
	{
		Map<String, Object> source = new HashMap<>(hit.getSource());
		Object time = source.remove(LogIndexer.TIME_FIELD);
		if (time != null)
		{
			source.put("time", time);
		}
		JSONObject log = new JSONObject(source);
		JSONArray fields = new JSONArray();
		for (Map.Entry<String, Object> entry : source.entrySet())
		{
			JSONObject fieldValue = new JSONObject().put("key", entry.getKey()).put("value", String.valueOf(entry.getValue()));
			formattingAdapter.modifyLogField(fieldValue, searchRequest, logTypes, log);
			fields.put(fieldValue);
		}
		return new JSONObject().put("ID", hit.getId()).put("FIELDS", fields);
	}

	/**
	 * Log format id (as text) to its name, from ELALogFormatDetails.
	 */
	private Map<String, String> getLogTypes() throws DataAccessException
	{
		SelectQuery query = new SelectQueryImpl(Table.getTable("ELALogFormatDetails"));
		query.addSelectColumn(Column.getColumn("ELALogFormatDetails", "FORMAT_ID"));
		query.addSelectColumn(Column.getColumn("ELALogFormatDetails", "FORMAT_IDENTITY"));
		Map<String, String> logTypes = new HashMap<>();
		Iterator<Row> rows = DBHandler.getPersistenceObject().get(query).getRows("ELALogFormatDetails");
		while (rows.hasNext())
		{
			Row row = rows.next();
			logTypes.put(String.valueOf(row.get("FORMAT_ID")), (String) row.get("FORMAT_IDENTITY"));
		}
		return logTypes;
	}

	/**
	 * Stores an ADSSavedSearches row of the user with the rows the plug-in adds; returns its id.
	 */
	private Object saveSearch(JSONObject requestJSON, Long userId) throws Exception
	{
		Persistence persistence = DBHandler.getPersistenceObject();
		DataObject dataObject = persistence.constructDataObject();
		Row searchRow = new Row(SAVED_SEARCHES);
		searchRow.set("USER_ID", userId);
		searchRow.set("SEARCH_NAME", requestJSON.getString("SEARCH_NAME"));
		searchRow.set("CRITERIA", requestJSON.getString("CRITERIA"));
		searchRow.set("CRITERIA_TYPE", requestJSON.optString("CRITERIA_TYPE", "QUERY"));
		dataObject.addRow(searchRow);
		saveSearchAdapter.modifySaveSearchDO(requestJSON, searchRow, dataObject);
		persistence.add(dataObject);
		return searchRow.get("SAVEDSEARCH_ID");
	}

	/**
	 * The user's saved searches, or only the one with the id searchId when it is not null.
	 */
	private JSONArray getSavedSearches(Long userId, Long searchId) throws Exception
	{
		SelectQuery query = new SelectQueryImpl(Table.getTable(SAVED_SEARCHES));
		query.addSelectColumn(Column.getColumn(SAVED_SEARCHES, "*"));
		Criteria criteria = new Criteria(Column.getColumn(SAVED_SEARCHES, "USER_ID"), userId, 0);
		if (searchId != null)
		{
			criteria = criteria.and(new Criteria(Column.getColumn(SAVED_SEARCHES, "SAVEDSEARCH_ID"), searchId, 0));
		}
		query.setCriteria(criteria);
		saveSearchAdapter.modifySavedSearchQuery(query);
		DataObject dataObject = DBHandler.getPersistenceObject().get(query);
		JSONArray searches = new JSONArray();
		Iterator<Row> rows = dataObject.getRows(SAVED_SEARCHES);
		while (rows.hasNext())
		{
			Row row = rows.next();
			long id = ((Number) row.get("SAVEDSEARCH_ID")).longValue();
			JSONObject search = new JSONObject();
			search.put("SAVEDSEARCH_ID", id);
			search.put("SEARCH_NAME", row.get("SEARCH_NAME"));
			search.put("CRITERIA", row.get("CRITERIA"));
			search.put("CRITERIA_TYPE", row.get("CRITERIA_TYPE"));
			search.put("CUSTOM_PARAMS", saveSearchAdapter.getCustomParams(dataObject, id));
			searches.put(search);
		}
		return searches;
	}
}
