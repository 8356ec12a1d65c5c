/* Stand-in for the maker's persistence layer: a DELETE statement under construction (written from its callers in this project). */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/**
 * The DELETE built by callers; {@link SQLGenerator} turns it into SQL.
 */
public class DeleteQueryImpl implements DeleteQuery {

	final String tableName;

	final List<Join> joins = new ArrayList<>();

	Criteria criteria;

	public DeleteQueryImpl(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public void addJoin(Join join) {
		joins.add(join);
	}

	@Override
	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}
}
