/*
 * Shared keys and flags. In-progress is 1 both as the String SQL_DISCOVERY_IN_PROGRESS and as the
 * int DISCOVERY_IN_PROGRESS, so compare using the matching type.
 */
package com.calvodex.itsf.common.constants;

public class ITSFConstants {

	public static final String SQL_DISCOVERY = "SQL_Discovery";
	public static final String SQL_DISCOVERY_IN_PROGRESS ="1";
	public static final String CHECKED_AND_DISABLED = "isCheckedDisabled";
	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_NAME = "NAME";
	public static final String MYSQL_DISCOVERY="MySQL_Discovery";
	public static final int DISCOVERY_IN_PROGRESS = 1;
}
