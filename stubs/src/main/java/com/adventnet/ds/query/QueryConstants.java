/* Stand-in for the maker's persistence layer: comparison codes of a Criteria (written from its callers in this project). */
package com.adventnet.ds.query;

/**
 * Comparison codes passed to {@link Criteria}. The values are the raw numbers the project passes:
 * 0 and 1 test equality, 8 and 9 list membership, 4 to 7 order (4 is the side "after" a marker and
 * 7 the opposite side, 5 the strict "greater than" of a maximum's bound, 6 keeps the values up to
 * its bound).
 */
public interface QueryConstants {

	int EQUAL = 0;

	int NOT_EQUAL = 1;

	int GREATER_EQUAL = 4;

	int GREATER_THAN = 5;

	int LESS_EQUAL = 6;

	int LESS_THAN = 7;

	int IN = 8;

	int NOT_IN = 9;
}
