/* Stand-in for the maker's log search: the product's part in saving a search (written from its callers in this project). */
package com.calvodex.ads.fw.common.search.adapters;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the product keep its own data with a saved search (an ADSSavedSearches row).
 */
public interface SaveSearchAdapter
{
	/**
	 * Adds the product's tables to the query that reads the user's saved searches.
	 */
	public void modifySavedSearchQuery(SelectQuery savedSearchSQ);

	/**
	 * Adds the product's rows for the new saved search row to the data object being saved.
	 */
	public void modifySaveSearchDO(JSONObject request, Row adsSearchRow, DataObject saveSearchDO) throws DataAccessException, JSONException;

	/**
	 * The product's data of the saved search sID, read from the saved searches' data object.
	 */
	public JSONObject getCustomParams(DataObject savedSearchDO, long sID) throws Exception;
}
