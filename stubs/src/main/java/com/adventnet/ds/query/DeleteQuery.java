/* Stand-in for the maker's persistence layer: a DELETE statement under construction (written from its callers in this project). */
package com.adventnet.ds.query;

/**
 * Deletes the rows of one table that match a condition, which may name columns of joined tables.
 * Rows of other tables go by the schema's ON DELETE CASCADE.
 */
public interface DeleteQuery {

	void addJoin(Join join);

	void setCriteria(Criteria criteria);
}
