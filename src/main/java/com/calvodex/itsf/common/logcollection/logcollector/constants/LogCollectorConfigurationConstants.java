package com.calvodex.itsf.common.logcollection.logcollector.constants;

/**
 * Key constants of the log collector configuration values stored in DB.
 */
public class LogCollectorConfigurationConstants {

	/**
	 * Key under which the syslog server bind address is stored.
	 */
	public static final String SYSLOGSERVER_BINDIP = "SYSLOGSERVER_BINDIP";
}
