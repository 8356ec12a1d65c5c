/*
 * Protocol names, column names and table names shared by the syslog listener port code.
 */
package com.calvodex.itsf.common.config.ports;

public class SyslogConstants 
{
	/**
	 * Values stored in the PROTOCOL column; TCP and TLS are compared case-insensitively to pick
	 * TCP probing and to group duplicate checks.
	 */
	public static final String PROTOCOL_UDP = "UDP";
	public static final String PROTOCOL_TCP = "TCP";
	public static final String PROTOCOL_TLS = "TLS";
	
	public static final String COLUMN_ID = "ID";
	public static final String COLUMN_PORT = "PORT";
	public static final String COLUMN_PROTOCOL = "PROTOCOL";
	public static final String COLUMN_DEFAULT = "ISDEFAULT";
	public static final String COLUMN_ENABLED = "ENABLED";
	public static final String COLUMN_STATUS = "STATUS";
	public static final String COLUMN_COLLECTOR_ID = "COLLECTOR_ID";
	
	public static final String COLUMN_SYSLOGPORT="SYSLOG_PORT";
	public static final String COLUMN_SYSLOGPROTOCOL="SYSLOG_PROTOCOL";
	
	/**
	 * The table read and written by ManageSyslogListenerPort; isDefaultPort spells the same name
	 * as a literal.
	 */
	public static final String TABLE_SYSLOGLSITENERPORTS="SysLogListenerPorts";
	public static final String TABLE_HOSTDETAILS="HostDetails";
	
}
