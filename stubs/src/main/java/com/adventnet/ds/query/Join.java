/* Stand-in for the maker's persistence layer: a join between two tables of a query (written from its callers in this project). */
package com.adventnet.ds.query;

/**
 * Joins a table of the query to another on equal columns: leftColumns[i] of the first table equals
 * rightColumns[i] of the second.
 */
public class Join {

	public static final int LEFT_JOIN = 1;

	public static final int INNER_JOIN = 2;

	final Table leftTable;

	final Table rightTable;

	final String[] leftColumns;

	final String[] rightColumns;

	final int joinType;

	public Join(String leftTable, String rightTable, String[] leftColumns, String[] rightColumns, int joinType) {
		this(Table.getTable(leftTable), Table.getTable(rightTable), leftColumns, rightColumns, joinType);
	}

	public Join(Table leftTable, Table rightTable, String[] leftColumns, String[] rightColumns, int joinType) {
		this.leftTable = leftTable;
		this.rightTable = rightTable;
		this.leftColumns = leftColumns.clone();
		this.rightColumns = rightColumns.clone();
		this.joinType = joinType;
	}

	@Override
	public String toString() {
		return (joinType == LEFT_JOIN ? "LEFT JOIN " : "JOIN ") + leftTable + "->" + rightTable + " " + String.join(",", leftColumns) + "=" + String.join(",", rightColumns);
	}
}
