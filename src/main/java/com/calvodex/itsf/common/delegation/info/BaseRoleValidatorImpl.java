package com.calvodex.itsf.common.delegation.info;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * This class implements RoleValidator and basic functionality of it. 
 * 
 * @param <T>
 */
public abstract class BaseRoleValidatorImpl<T> implements RoleValidator<T>{

	/**
	 * Subclasses set this set; the checks below fail with an exception if it is still null.
	 */
	protected Set<T> dataSet = null;

	/**
	 * This method validate's the requested data with the role permission.
	 * @param data
	 * @return
	 */
	public boolean isValid(T data) {
		return dataSet.contains(data);
	}

	/**
	 * Valid if all the data in the requested array is permitted in the role.
	 * @param data - requested data to be checked against the role resource
	 * @return
	 */
	public boolean isValid(T[] data) {
		// An empty array passes, since nothing in it is refused.
		for (T id : data) {
			if(!dataSet.contains(id)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Valid if all the data in the iterator required is permitted in the role.
	 */
	public boolean isValid(Iterator<T> data) {
		while (data.hasNext()) {
			if(!dataSet.contains(data.next())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Valid if all the data in the collection required is permitted in the role.
	 */
	public boolean isValid(Collection<T> data) {
		for (T id : data) {
			if(!dataSet.contains(id)) {
				return false;
			}
		}
		return true;
	}
	
	
}
