/* Stand-in for the maker's persistence layer: failure of a database read or write (written from its callers in this project). */
package com.adventnet.persistence;

/**
 * Thrown when reading or writing the database fails.
 */
public class DataAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataAccessException(String message) {
		super(message);
	}

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
