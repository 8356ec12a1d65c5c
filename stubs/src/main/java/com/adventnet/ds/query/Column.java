/* Stand-in for the maker's persistence layer: a column of a query, optionally inside a function (written from its callers in this project). */
package com.adventnet.ds.query;

import java.util.Objects;

/**
 * A column named by table alias and column name ("*" for all columns). A column may carry an alias
 * (the name of its value in a result), be DISTINCT, or be wrapped in an aggregate function; the
 * function methods return new columns and leave this one as it is.
 */
public class Column {

	final String tableAlias;

	final String columnName;

	String columnAlias;

	/** COUNT, MAX or null. */
	final String function;

	final boolean distinct;

	public Column(String tableAlias, String columnName) {
		this(tableAlias, columnName, null, null, false);
	}

	private Column(String tableAlias, String columnName, String columnAlias, String function, boolean distinct) {
		this.tableAlias = tableAlias;
		this.columnName = columnName;
		this.columnAlias = columnAlias;
		this.function = function;
		this.distinct = distinct;
	}

	public static Column getColumn(String tableAlias, String columnName) {
		return new Column(tableAlias, columnName);
	}

	public static Column getColumn(String tableAlias, String columnName, String columnAlias) {
		return new Column(tableAlias, columnName, columnAlias, null, false);
	}

	public String getTableAlias() {
		return tableAlias;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnAlias(String columnAlias) {
		this.columnAlias = columnAlias;
	}

	/**
	 * The number of rows (for "*") or of non-null values; of distinct values when this column is
	 * DISTINCT.
	 */
	public Column count() {
		return new Column(tableAlias, columnName, null, "COUNT", distinct);
	}

	public Column maximum() {
		return new Column(tableAlias, columnName, null, "MAX", distinct);
	}

	/**
	 * Selected on its own, the column makes the whole select DISTINCT; inside count() only its
	 * distinct values are counted.
	 */
	public Column distinct() {
		return new Column(tableAlias, columnName, columnAlias, function, true);
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Column)) {
			return false;
		}
		Column column = (Column) other;
		return Objects.equals(tableAlias, column.tableAlias) && Objects.equals(columnName, column.columnName)
				&& Objects.equals(columnAlias, column.columnAlias) && Objects.equals(function, column.function) && distinct == column.distinct;
	}

	@Override
	public int hashCode() {
		return Objects.hash(tableAlias, columnName, columnAlias, function, distinct);
	}

	@Override
	public String toString() {
		String name = (tableAlias == null ? "" : tableAlias + ".") + columnName;
		if (distinct) {
			name = "DISTINCT " + name;
		}
		if (function != null) {
			name = function + "(" + name + ")";
		}
		return columnAlias == null ? name : name + " AS " + columnAlias;
	}
}
