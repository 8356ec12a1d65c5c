/*
 * Holds request key strings; the two selection keys share their values with ResponseConstants.
 */
package com.calvodex.itsf.common.search.constants;

public class RequestConstants {

	public static final String	SS_SELECTED_DEVICES	=	"SELECTED_DEVICES";
	public static final String	SS_SELECTED_GROUPS	=	"SELECTED_GROUPS";
	public static final String DEVICES="DEVICES";
}
