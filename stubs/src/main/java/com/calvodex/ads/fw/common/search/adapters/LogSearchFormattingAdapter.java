/* Stand-in for the maker's log search: the product's part in showing search hits (written from its callers in this project). */
package com.calvodex.ads.fw.common.search.adapters;

import com.calvodex.ads.fw.common.search.SearchRequest;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface LogSearchFormattingAdapter
{
	/**
	 * Changes one field {"key", "value"} of a hit for display.
	 *
	 * @param logtypeServerVsClientValueMap log format id (text) to the name shown
	 * @param log the whole hit
	 */
	public void modifyLogField(JSONObject fieldValue, SearchRequest searchRequest, Map logtypeServerVsClientValueMap, JSONObject log) throws Exception;

	/**
	 * Changes the chart of the hits: a list of [bucket start (ms), count (Long)] in time order.
	 */
	public void postProcessResponseResult(SearchRequest searchRequest, List<Object> valuesList);
}
