/* Stand-in for the maker's persistence layer: an UPDATE statement under construction (written from its callers in this project). */
package com.adventnet.ds.query;

import java.util.Map;

/**
 * Sets columns of the rows of one table that match a condition (all rows when it is null).
 */
public interface UpdateQuery {

	void setUpdateColumn(String columnName, Object value);

	/** A copy of the columns to set and their values. */
	Map<String, Object> getUpdateColumns();

	void setCriteria(Criteria criteria);
}
