/* Stand-in for the maker's persistence layer: failure to turn a query into SQL (written from its callers in this project). */
package com.adventnet.ds.query;

/**
 * Thrown when a query cannot be turned into SQL, or when running it fails.
 */
public class QueryConstructionException extends Exception {

	private static final long serialVersionUID = 1L;

	public QueryConstructionException(String message) {
		super(message);
	}

	public QueryConstructionException(String message, Throwable cause) {
		super(message, cause);
	}
}
