/* Stand-in for the maker's persistence layer: a table of a query, with its alias (written from its callers in this project). */
package com.adventnet.ds.query;

/**
 * A table named in a query. The alias is the name the query's columns use for it; it is the table
 * name unless given.
 */
public class Table {

	private final String tableName;

	private final String tableAlias;

	public Table(String tableName) {
		this(tableName, tableName);
	}

	private Table(String tableName, String tableAlias) {
		this.tableName = tableName;
		this.tableAlias = tableAlias;
	}

	public static Table getTable(String tableName) {
		return new Table(tableName);
	}

	public static Table getTable(String tableName, String tableAlias) {
		return new Table(tableName, tableAlias);
	}

	public String getTableName() {
		return tableName;
	}

	String getTableAlias() {
		return tableAlias;
	}

	@Override
	public String toString() {
		return tableName.equals(tableAlias) ? tableName : tableName + " " + tableAlias;
	}
}
