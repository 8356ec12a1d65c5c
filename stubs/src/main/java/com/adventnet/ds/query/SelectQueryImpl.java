/* Stand-in for the maker's persistence layer: a SELECT statement under construction (written from its callers in this project). */
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

/**
 * The SELECT built by callers; {@link SQLGenerator} turns it into SQL.
 */
public class SelectQueryImpl implements SelectQuery {

	final Table table;

	ArrayList<Join> joins = new ArrayList<>();

	ArrayList<Column> selectColumns = new ArrayList<>();

	ArrayList<SortColumn> sortColumns = new ArrayList<>();

	Criteria criteria;

	Range range;

	public SelectQueryImpl(Table table) {
		this.table = table;
	}

	@Override
	public void addSelectColumn(Column column) {
		selectColumns.add(column);
	}

	@Override
	public void addSelectColumns(List<Column> columns) {
		selectColumns.addAll(columns);
	}

	@Override
	public void removeSelectColumn(Column column) {
		selectColumns.remove(column);
	}

	@Override
	public List<Column> getSelectColumns() {
		return new ArrayList<>(selectColumns);
	}

	@Override
	public void addJoin(Join join) {
		joins.add(join);
	}

	@Override
	public void setCriteria(Criteria criteria) {
		this.criteria = criteria;
	}

	@Override
	public Criteria getCriteria() {
		return criteria;
	}

	@Override
	public void addSortColumn(SortColumn sortColumn) {
		sortColumns.add(sortColumn);
	}

	@Override
	public void removeSortColumn(SortColumn sortColumn) {
		sortColumns.remove(sortColumn);
	}

	@Override
	public List<SortColumn> getSortColumns() {
		return new ArrayList<>(sortColumns);
	}

	@Override
	public void setRange(Range range) {
		this.range = range;
	}

	/**
	 * A copy whose lists of joins, select and sort columns can be changed without touching this
	 * query.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object clone() {
		try {
			SelectQueryImpl copy = (SelectQueryImpl) super.clone();
			copy.joins = (ArrayList<Join>) joins.clone();
			copy.selectColumns = (ArrayList<Column>) selectColumns.clone();
			copy.sortColumns = (ArrayList<SortColumn>) sortColumns.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "SELECT " + selectColumns + " FROM " + table + " " + joins + " WHERE " + criteria + " ORDER BY " + sortColumns;
	}
}
