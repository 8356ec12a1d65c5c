/*
 * Builds an Elasticsearch bool query from criteria, ranges and aggregations, then serves table
 * pages from it. In page, a cached response is looked up first and otherwise fetched through
 * ESDataSource, then the hit count is recorded and the response is cached again. Each hit's source
 * is reduced to the select fields and formatted into a JSONArray by ClientESDataFormatter.
 * Criteria and aggregations must be set before page is called, and caching works only after
 * setCacheEnabled has supplied a key.
 */
package com.calvodex.itsf.onpremise.table.adapter;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.TableUniqueIdentifier;
import com.calvodex.ads.fw.common.util.StringUtil;
import com.calvodex.itsf.common.table.adapter.ClientTableIndexDataAdapter;
import com.calvodex.itsf.common.table.datasource.FieldInfo;
import com.calvodex.itsf.onpremise.table.constants.ClientDataAdapterConstants;
import com.calvodex.itsf.onpremise.table.datasource.ClientESDataFormatter;
import com.calvodex.itsf.onpremise.table.datasource.ESDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.MatchQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.RangeQueryBuilder;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.aggregations.AbstractAggregationBuilder;
import org.json.JSONArray;
import org.json.JSONException;

public class ClientTableESDataAdapter extends ClientTableIndexDataAdapter {

	/**
	 * Static, so every adapter instance shares it; entries are keyed only by the uniqueID passed
	 * to setCacheEnabled.
	 */
	private static LoadingCache<String, SearchResponse> tempCache;
	/**
	 * Starts empty; the criteria and range methods add clauses to it, and setCriteria replaces it
	 * outright.
	 */
	private BoolQueryBuilder queryBuilder = QueryBuilders.boolQuery().queryName(getClass().getName());
	private List<AbstractAggregationBuilder> aggregations;
	private boolean isCacheEnabled;
	private String uniqueID;
	private static final Logger LOGGER = Logger.getLogger(ClientTableESDataAdapter.class.getName());
	
	public ClientTableESDataAdapter(TableUniqueIdentifier tableIdentifier, Locale locale, TimeZone timeZone, String dateFormat) throws BaseStatusCode {
		super(tableIdentifier, locale, timeZone, dateFormat);
		hitCount = 0L;
		sortOrder = true;
		// The select fields decide both what ESDataSource fetches and which keys each result row
		// gets.
		selectFields = ClientESDataFormatter.getInstance().getColumnList(tableIdentifier);
	}

	/**
	 * Returns null when formatting throws, so callers of page must handle a null array.
	 */
	protected JSONArray normalizeData(SearchResponse response, int start, int pageLength) {
		LinkedList<HashMap<FieldInfo<String>, Object>> resultData = getResultFromSearchResponse(response);
		try {
			return getTransformedData(resultData);
		} catch (Exception e) {
			LOGGER.warning("Unable to transform data : " + e);
		}
		return null;
	}

	/**
	 * To enable cache 
	 * @param uniqueKey is hash_code in String format to uniquely identify ES Query
	 */
	public void setCacheEnabled(String uniqueKey) {
		isCacheEnabled = true;
		uniqueID = uniqueKey;
		// The cache is built on the first call from any instance and reused by later ones, sized
		// and aged by ClientDataAdapterConstants.
		if(tempCache == null) {
			tempCache = CacheBuilder.newBuilder()
					.maximumSize(ClientDataAdapterConstants.INDEX_ADAPTER_CACHE_COUNT)
					.expireAfterWrite(ClientDataAdapterConstants.INDEX_ADAPTER_RETENTION_PERIOD, TimeUnit.MILLISECONDS)
					.build(new CacheLoader<String, SearchResponse>() {
						public SearchResponse load(String key) {
							return null;
						}
					});
		}
	}

	public SearchResponse getCacheEntry(int maxNeeded) {
		if(isCacheEnabled) {
			SearchResponse response = tempCache.getIfPresent(uniqueID);
			return checkAndGetResponse(response, maxNeeded);
		}
		return null;
	}

	protected SearchResponse checkAndGetResponse(SearchResponse response, int maxNeeded) {
		if(response != null) {
			return response;
		}
		return null;
	}

	/**
	 * Null entries are ignored; until the first add the list stays null, and that null is what
	 * page passes to ESDataSource.
	 */
	public void addAggregation(AbstractAggregationBuilder aggregationEntry) {
		if(aggregationEntry != null) {
			if(aggregations == null) {
				aggregations = new ArrayList<AbstractAggregationBuilder>();
			}
			aggregations.add(aggregationEntry);
		}
	}
	
	/**
	 * Each call adds another must clause, so repeated calls intersect the ranges instead of
	 * replacing them; range query bounds are inclusive by default.
	 */
	public void setTimeRange(Long startTime, Long endTime) {
		RangeQueryBuilder timeRange = QueryBuilders.rangeQuery("TIME").from(startTime).to(endTime); 
		queryBuilder = queryBuilder.must(timeRange);
	}

	public void setRangeForField(String fieldName, Object start, Object end) {
		RangeQueryBuilder timeRange = QueryBuilders.rangeQuery(fieldName).from(start).to(end); 
		queryBuilder = queryBuilder.must(timeRange);
	}

	/**
	 * A null value leaves builder null; only EXISTS ignores the value.
	 */
	@Override
	public void addCriteria(String field, Object value, SearchCondition condn) {
		MatchQueryBuilder builder = null;
		if(value != null) {
			builder = QueryBuilders.matchQuery(field, value);
		}
		QueryBuilder query;
		switch(condn) {
			case EQUAL:
				queryBuilder.must(builder);
				break;
			case NOTEQUAL:
				queryBuilder.mustNot(builder);
				break;
			case CONTAINS:
				// The value must match, alongside any other must clauses already present.
				queryBuilder.must(builder);
				break;
			case EQUALS_REGEX:
				// Escapes the value and wraps it in wildcards, for example "abc" becomes "*abc*",
				// matching any term containing it; allowLeadingWildcard is needed for the leading
				// asterisk.
				String fieldVal = String.format("*%s*",StringUtil.escapeESCriteria(String.valueOf(value)));
				query = QueryBuilders.queryStringQuery(fieldVal).field(field).allowLeadingWildcard(true).analyzeWildcard(true);
				queryBuilder.must(query);
				break;
			case EXISTS:
				query = QueryBuilders.existsQuery(field);
				queryBuilder.must(query);
				break;
		}
	}

	/**
	 * Discards every clause added so far, including time ranges.
	 */
	public void setCriteria(BoolQueryBuilder queryBuilder) {
		this.queryBuilder = queryBuilder;
	}

	@Override	
	public JSONArray page(int start, int pageLength, long startTime, long endTime) {
		// The cache key does not include start or pageLength, so a cached response is returned
		// whatever page is asked for.
		SearchResponse response = getCacheEntry(start + pageLength);
		if(response == null) {
			response = ESDataSource.getResult(aggregations, queryBuilder, startTime, endTime, start, pageLength, sortField, sortOrder, this.selectFields);
		}	
		setHitCount(response);
		// Putting a cached response back resets its write time, so expireAfterWrite restarts on
		// every hit.
		updateCacheEntry(response);
		return normalizeData(response, start, pageLength);
	}
	
	@Override
	public long getTotalCount() {
		return hitCount;
	}
	
	/**
	 * No response (the index answered nothing) counts no hits.
	 */
	public void setHitCount(SearchResponse response) {
		hitCount = (response == null) ? 0L : response.getHits().getTotalHits();
	}

	private void updateCacheEntry(SearchResponse response) {
		if(isCacheEnabled && response != null) {
			tempCache.put(uniqueID, response);
		}
	}
	
	/**
	 * A set dummyColumn switches to the formatter variant that also fills that column.
	 */
	protected JSONArray getTransformedData(LinkedList<HashMap<FieldInfo<String>, Object>> result) throws JSONException {
		if(dummyColumn == null) {
			return ClientESDataFormatter.getInstance().getTransformedData(result, locale, timeZone, dateFormat, tableIdentifier.getUniqueId());
		} else {
			return ClientESDataFormatter.getInstance().getTransformedDataWithDummyValue(result, dummyColumn, locale, timeZone, dateFormat, tableIdentifier.getUniqueId());
		}
	}
	
	/**
	 * Hits stay in response order; a null response yields an empty list.
	 */
	public LinkedList<HashMap<FieldInfo<String>, Object>> getResultFromSearchResponse(SearchResponse response) {
		LinkedList<HashMap<FieldInfo<String>, Object>> resultFromIndex = new LinkedList<>();
		if(response != null) {
			Iterator hitIteratoritsIterator = response.getHits().iterator();
			while (hitIteratoritsIterator.hasNext()) {
				SearchHit searchHit = (SearchHit)hitIteratoritsIterator.next();
				Map<String, Object> doc = searchHit.getSource();
				HashMap<FieldInfo<String>, Object> resultDoc = new HashMap<>();
				// Every select field gets a key, and fields missing from the hit's source map to
				// null.
				selectFields.stream().forEach(field -> resultDoc.put(field, doc.get(field.getFieldKey())));
				resultFromIndex.add(resultDoc);
			}
		}
		return resultFromIndex;
	}

}
