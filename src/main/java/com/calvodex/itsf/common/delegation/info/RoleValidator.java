package com.calvodex.itsf.common.delegation.info;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Utility Class. NOT A Model Class. Not useful in Client Development</br>
 * Please use this class for Validation of Roles Wherever Applicable
 *
 *
 * @param <T>
 */
public interface RoleValidator<T> {

	/**
	 * Checks a single element of type T.
	 */
	public boolean isValid(T com);

	/**
	 * The overloads below take the same kind of elements in different containers, so an
	 * implementation can accept arrays, iterators, collections and JSON arrays alike.
	 */
	public boolean isValid(T[] com);

	public boolean isValid(Iterator<T> com);

	public boolean isValid(Collection<T> com);

	/**
	 * Throws JSONException when reading an element of the JSON array fails.
	 */
	public boolean isValid(JSONArray com) throws JSONException;
}
