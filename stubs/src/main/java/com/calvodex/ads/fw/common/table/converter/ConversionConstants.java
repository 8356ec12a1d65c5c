/* Stand-in for the maker's table engine: keys of the transformer context (written from its callers in this project). */
package com.calvodex.ads.fw.common.table.converter;

/**
 * Keys of the context map handed to every transformer method.
 */
public class ConversionConstants
{
	/**
	 * The transformer's default arguments: the Column[] named by ARGS in its definition.
	 */
	public static final String DEFAULT_ARGS = "DEFAULT_ARGS";
}
