/* Stand-in for the maker's persistence layer: the window of result rows of a query (written from its callers in this project). */
package com.adventnet.ds.query;

/**
 * At most numberOfObjects rows starting at row startIndex, counted from 1 (0 also means the first
 * row).
 */
public class Range {

	final int startIndex;

	final int numberOfObjects;

	public Range(int startIndex, int numberOfObjects) {
		this.startIndex = startIndex;
		this.numberOfObjects = numberOfObjects;
	}
}
