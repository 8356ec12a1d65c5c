/* Stand-in for the maker's persistence layer: an UPDATE statement under construction (written from its callers in this project). */
package com.adventnet.ds.query;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The UPDATE built by callers; {@link SQLGenerator} turns it into SQL.
 */
public class UpdateQueryImpl implements UpdateQuery {

	final String tableName;

	final LinkedHashMap<String, Object> updateColumns = new LinkedHashMap<>();

	Criteria criteria;

	public UpdateQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public void setUpdateColumn(String columnName, Object value) {
		updateColumns.put(columnName, value);
	}

	@Override
	public Map<String, Object> getUpdateColumns() {
		return new LinkedHashMap<>(updateColumns);
	}

	@Override
	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}
}
