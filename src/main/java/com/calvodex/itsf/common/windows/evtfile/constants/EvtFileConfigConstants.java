/*
 * Constants for reading Windows event log configuration: the registry path under the local machine
 * hive, the four predefined log names, and the product parameter key for the discovery timeout.
 */
package com.calvodex.itsf.common.windows.evtfile.constants;

import java.util.Arrays;
import java.util.List;

public class EvtFileConfigConstants {

	public static final String REG_KEY_LOCATION = "SYSTEM\\CurrentControlSet\\Services\\EventLog\\";
	public static final List<String> PREDEFINED_EVENTSOURCEFILES = Arrays.asList("Application", "Security", "System", "Setup");
	public static final String DISCOVERY_TIMEOUT = "EvtFile_DiscoveryTimeOut";
	public static final String LOCAL_MACHINE_KEY = "HKEY_LOCAL_MACHINE";
}
