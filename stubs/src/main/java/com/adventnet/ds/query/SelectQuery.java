/* Stand-in for the maker's persistence layer: a SELECT statement under construction (written from its callers in this project). */
package com.adventnet.ds.query;

import java.util.List;

/**
 * A SELECT over a base table, its joins, a condition, an order and a window of rows.
 */
public interface SelectQuery extends QueryConstants, Cloneable {

	void addSelectColumn(Column column);

	void addSelectColumns(List<Column> columns);

	void removeSelectColumn(Column column);

	/** A copy of the selected columns. */
	List<Column> getSelectColumns();

	void addJoin(Join join);

	void setCriteria(Criteria criteria);

	Criteria getCriteria();

	void addSortColumn(SortColumn sortColumn);

	void removeSortColumn(SortColumn sortColumn);

	/** A copy of the sort columns. */
	List<SortColumn> getSortColumns();

	void setRange(Range range);

	Object clone();
}
