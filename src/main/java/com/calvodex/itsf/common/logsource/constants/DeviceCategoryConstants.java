/*
 * Holds the display names of device categories as string constants.
 */
package com.calvodex.itsf.common.logsource.constants;

public class DeviceCategoryConstants {
	public static final String WINDOWS="Windows";
	public static final String UNIX="Unix";
	public static final String AS400="IBM AS/400";
	/**
	 * Its text matches LogFormatConstants.SYSLOG.
	 */
	public static final String SYSLOG="Syslog Device";
	public static final String ESXI="Hypervisor";
	/**
	 * UNKNOWN holds the text Application, while the text Unknown belongs to UNKNOWNCATEGORY.
	 */
	public static final String UNKNOWN="Application";
	public static final String UNKNOWNCATEGORY="Unknown";
	public static final String EXTENDED_APPL_WINDOWS = "Extended Application Windows";
	public static final String EXTENDED_APPL_SYSLOG = "Extended Application Syslog";
}
