/*
 * Holds log format names as string constants. Windows, Unix and Syslog Device match
 * DeviceCategoryConstants values.
 */
package com.calvodex.itsf.common.logsource.constants;

public class LogFormatConstants {
	public static final String WINDOWS="Windows";
	public static final String FIM="FIM";
	public static final String UNIX="Unix";
	public static final String SYSLOG="Syslog Device";
	public static final String VCENTER="VCenter";
	/**
	 * From here down, several values differ from their constant names, for example ORACLE holds
	 * oracleLogs.
	 */
	public static final String ORACLE="oracleLogs";
	public static final String MSSQL="mssqlauditLogs";
	public static final String TERMINAL="TerminalLogs";
	public static final String PRINTER="printerLogs";
	public static final String UNKNOWN="Unknown";
	public static final String PMP="PMP";
	public static final String OPM = "OPM";
	public static final String SYSLOGAPP = "SyslogApp";
	public static final String ADAP = "ADAP";
}
