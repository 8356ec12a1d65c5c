/* Stand-in for the maker's framework key based search result: one page of rows found by their displayed text (written from its callers in this project). */
package com.calvodex.ads.fw.common.db.datasource;

import com.adventnet.ds.query.Column;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;

/**
 * The rows of one page of a key based search (see
 * {@link DBDataSource#getKeyBasedSearchResult}), the number of matching rows over all pages, and
 * the page as sent to the client once the table model has transformed it.
 */
public class KeyBasedSearchResult {

	private final LinkedList<HashMap<Column, Object>> resultList;
	private final long totalCount;
	private JSONArray resultArrayForClient;

	public KeyBasedSearchResult(LinkedList<HashMap<Column, Object>> resultList, long totalCount) {
		this.resultList = resultList;
		this.totalCount = totalCount;
	}

	public LinkedList<HashMap<Column, Object>> getResultList() {
		return resultList;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setResultArrayForClient(JSONArray resultArrayForClient) {
		this.resultArrayForClient = resultArrayForClient;
	}

	public JSONArray getResultArrayForClient() {
		return resultArrayForClient;
	}
}
