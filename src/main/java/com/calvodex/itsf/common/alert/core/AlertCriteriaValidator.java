/*
 * Single-method contract reporting whether one object satisfies some criteria.
 */
package com.calvodex.itsf.common.alert.core;

public interface AlertCriteriaValidator<T> {
    boolean validateCriteria(T object);
}
