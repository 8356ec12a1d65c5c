/*
 * Holds response key strings whose values match the selection keys in RequestConstants.
 */
package com.calvodex.itsf.common.search.constants;

public class ResponseConstants {

	public static final String	SS_SELECTED_DEVICES	=	"SELECTED_DEVICES";
	public static final String	SS_SELECTED_GROUPS	=	"SELECTED_GROUPS";
}
