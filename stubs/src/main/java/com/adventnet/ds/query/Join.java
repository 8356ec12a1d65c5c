/* Stand-in for the maker's persistence layer: a join between two tables of a query (written from its callers in this project). */
package com.adventnet.ds.query;

/**
 * Joins a table of the query to another on equal columns: leftColumns[i] of the first table equals
 * rightColumns[i] of the second; or on a condition, whose equal columns of the two tables are then
 * these columns.
 */
public class Join {

	public static final int LEFT_JOIN = 1;

	public static final int INNER_JOIN = 2;

	final Table leftTable;

	final Table rightTable;

	final String[] leftColumns;

	final String[] rightColumns;

	final int joinType;

	final Criteria criteria;

	public Join(String leftTable, String rightTable, String[] leftColumns, String[] rightColumns, int joinType) {
		this(Table.getTable(leftTable), Table.getTable(rightTable), leftColumns, rightColumns, joinType);
	}

	public Join(Table leftTable, Table rightTable, String[] leftColumns, String[] rightColumns, int joinType) {
		this(leftTable, rightTable, leftColumns, rightColumns, joinType, null);
	}

	/**
	 * Joins on the condition, which may compare a column with another column or with a value.
	 */
	public Join(Table leftTable, Table rightTable, Criteria criteria, int joinType) {
		this(leftTable, rightTable, equalColumns(criteria, leftTable, true), equalColumns(criteria, leftTable, false), joinType, criteria);
	}

	private Join(Table leftTable, Table rightTable, String[] leftColumns, String[] rightColumns, int joinType, Criteria criteria) {
		this.leftTable = leftTable;
		this.rightTable = rightTable;
		this.leftColumns = leftColumns.clone();
		this.rightColumns = rightColumns.clone();
		this.joinType = joinType;
		this.criteria = criteria;
	}

	/**
	 * The columns of one side that the condition sets equal to a column of the other side.
	 */
	private static String[] equalColumns(Criteria criteria, Table leftTable, boolean left) {
		if (!criteria.isLeaf()) {
			String[] first = equalColumns(criteria.left, leftTable, left);
			String[] second = equalColumns(criteria.right, leftTable, left);
			String[] both = java.util.Arrays.copyOf(first, first.length + second.length);
			System.arraycopy(second, 0, both, first.length, second.length);
			return both;
		}
		if (!(criteria.value instanceof Column) || criteria.comparator != QueryConstants.EQUAL) {
			return new String[0];
		}
		Column other = (Column) criteria.value;
		boolean columnIsLeft = leftTable.getTableAlias().equals(criteria.column.tableAlias);
		return new String[] { (columnIsLeft == left ? criteria.column : other).columnName };
	}

	@Override
	public String toString() {
		return (joinType == LEFT_JOIN ? "LEFT JOIN " : "JOIN ") + leftTable + "->" + rightTable + " " + String.join(",", leftColumns) + "=" + String.join(",", rightColumns);
	}
}
