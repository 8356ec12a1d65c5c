package com.calvodex.itsf.common.discovery.windows.ldap;

/**
 * List of Constants used for LDAP search query
 *
 */
public class QueryConstants
{
	/**
	 * Single characters that make up LDAP filter syntax. joinQueries compares the operator with
	 * the second character of a filter.
	 */
	public static final char OPEN_PARANTHESIS = '('; // NO I18N
	public static final char CLOSE_PARANTHESIS = ')'; // NO I18N
	public static final char EQUAL_TO = '='; // NO I18N
	public static final char AND_OPERATOR = '&'; // NO I18N
	public static final char OR_OPERATOR = '|'; // NO I18N
	public static final char NOT_OPERATOR = '!'; // NO I18N
}
