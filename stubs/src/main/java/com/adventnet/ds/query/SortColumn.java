/* Stand-in for the maker's persistence layer: an ORDER BY column (written from its callers in this project). */
package com.adventnet.ds.query;

/**
 * A column the result is ordered by, ascending or descending.
 */
public class SortColumn {

	final Column column;

	final boolean ascending;

	public SortColumn(Column column, boolean ascending) {
		this.column = column;
		this.ascending = ascending;
	}

	public SortColumn(String tableAlias, String columnName, boolean ascending) {
		this(Column.getColumn(tableAlias, columnName), ascending);
	}

	@Override
	public String toString() {
		return column + (ascending ? " ASC" : " DESC");
	}
}
