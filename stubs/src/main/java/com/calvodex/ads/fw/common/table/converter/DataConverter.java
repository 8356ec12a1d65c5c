/* Stand-in for the maker's table engine: a value converter of one column (written from its callers in this project). */
package com.calvodex.ads.fw.common.table.converter;

import java.util.Map;

/**
 * Converts the value of one column of a row; T is the key type of the row.
 */
public interface DataConverter<T, V>
{
	/**
	 * @param value the column's value
	 * @param data the whole row
	 * @param additionalArgs the context: locale, time zone, date format and DEFAULT_ARGS
	 */
	public V transform(Object value, Map<T, Object> data, Map<Object, Object> additionalArgs);

	/**
	 * Returns the default arguments of the converter, or null.
	 */
	public Object[] getArguments();
}
