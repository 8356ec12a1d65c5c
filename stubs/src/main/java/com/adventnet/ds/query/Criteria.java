/* Stand-in for the maker's persistence layer: a condition of a query (written from its callers in this project). */
package com.adventnet.ds.query;

/**
 * A condition: either a column compared with a value (a comparison code of {@link QueryConstants};
 * a null value tests for NULL, an array or collection is the list of IN and NOT_IN), or two
 * conditions joined by AND or OR. and/or return new objects and leave both operands unchanged.
 */
public class Criteria {

	final Column column;

	final Object value;

	final int comparator;

	final boolean caseSensitive;

	final Criteria left;

	final Criteria right;

	final boolean or;

	public Criteria(Column column, Object value, int comparator) {
		this(column, value, comparator, true);
	}

	/**
	 * @param caseSensitive false compares strings without regard to case
	 */
	public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
		this.column = column;
		this.value = value;
		this.comparator = comparator;
		this.caseSensitive = caseSensitive;
		this.left = null;
		this.right = null;
		this.or = false;
	}

	private Criteria(Criteria left, Criteria right, boolean or) {
		this.column = null;
		this.value = null;
		this.comparator = -1;
		this.caseSensitive = true;
		this.left = left;
		this.right = right;
		this.or = or;
	}

	public Criteria and(Criteria criteria) {
		return criteria == null ? this : new Criteria(this, criteria, false);
	}

	public Criteria and(Column column, Object value, int comparator) {
		return and(new Criteria(column, value, comparator));
	}

	public Criteria or(Criteria criteria) {
		return criteria == null ? this : new Criteria(this, criteria, true);
	}

	/**
	 * The first operand of an AND or OR, or null for a single comparison.
	 */
	public Criteria getLeftCriteria() {
		return left;
	}

	/**
	 * Here a null value is always compared as a value (EQUAL null matches NULL, NOT_EQUAL null any
	 * other value), which is what callers ask for with true; so this changes nothing.
	 */
	public void treatNullAsValue(boolean nullAsValue) {
		// null is always a value, see above
	}

	boolean isLeaf() {
		return left == null;
	}

	@Override
	public String toString() {
		if (!isLeaf()) {
			return "(" + left + (or ? " OR " : " AND ") + right + ")";
		}
		Object shown = value;
		if (value instanceof Object[]) {
			shown = java.util.Arrays.toString((Object[]) value);
		}
		return column + " <" + comparator + "> " + shown;
	}
}
