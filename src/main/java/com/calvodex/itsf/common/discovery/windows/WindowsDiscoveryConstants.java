/*
 * Shared numeric codes, table names, column names and map keys for Windows discovery. Several of
 * them are used by the other classes here: the discovery type key and computer discovery code in
 * WindowsDiscovery, the domain details key in WindowsDefaultValuesImpl, the delete criteria column
 * as a fallback, and the device type codes returned by WindowsFieldConverter.
 */
package com.calvodex.itsf.common.discovery.windows;

public class WindowsDiscoveryConstants {
	/**
	 * Discovery type codes. WindowsDiscovery stores WINDOWS_COMPUTER_DISCOVERY under
	 * WINDOWS_DISCOVERY_TYPE_KEY in its callback arguments.
	 */
	public static final int WINDOWS_DOMAIN_DISCOVERY	= 1;
	public static final int WINDOWS_WORKGROUP_DISCOVERY	= 2;
	public static final int WINDOWS_EVTFILE_DISCOVERY 	= 3;
	public static final int WINDOWS_COMPUTER_DISCOVERY	= 4;
	
	/**
	 * Object category codes for domain discovery, with user, group, custom and schedule codes in
	 * separate numeric ranges.
	 */
	public static final int DOMAIN_SERVERS				= 1;
	public static final int DOMAIN_WORKSTATIONS			= 2;
	public static final int DOMAIN_ALLCOMPUTERS			= 3;
	public static final int DOMAIN_ORGANIZATIONALUNITS	= 5;
	public static final int DOMAIN_CONTAINERS			= 6;
	public static final int DOMAIN_OUANDCONTAINERS		= 7;
	public static final int DOMAIN_USERS				= 101;
	public static final int DOMAIN_GROUPS				= 102;
	public static final int CUSTOM_DOMAIN_USERS			= 201;
	public static final int CUSTOM_SCHEDULE_DISCOVERY	= 500;

	/** For Workgroup **/
	public static final int WORKGROUP_COMPUTERS			= 8;
	
	public static final int DEFAULT = 10;
	
	/**
	 * Device type values returned by WindowsFieldConverter.getOperatingSystemType.
	 * DEVICETYPE_NON_WINDOWS is also its result for null, unmatched or failing input.
	 */
	public static final int DEVICETYPE_WINDOWS_SERVERS	= 2561;
	public static final int DEVICETYPE_NON_WINDOWS		= 2817;
	public static final int DEVICETYPE_WINDOWS_WORKSTATION	= 2576;
	
	/**
	 * Database table names for discovered computers, containers, attributes, status and status
	 * code mapping.
	 */
	public static final String WINDOWS_WORKGROUP_CONFIGURATION = "ELAWorkgroupConfiguration";
	public static final String WINDOWS_WORKGROUP_COMPUTERS_TABLE_NAME = "ELAWorkgroupComputerDetails";	
	public static final String WINDOWS_COMPUTERS_TABLE_NAME = "ELADomainComputerDetails";
	public static final String WINDOWS_OUANDCONTAINER_TABLE_NAME = "ELAOuContainerGeneralDetails";
	public static final String WINDOWS_ATTRIBUTES_CATEGORY_TABLE_NAME	= "ELAWindowsDiscoveryCategories";
	public static final String WINDOWS_ATTRIBUTES_TABLE_NAME	= "ELAWindowsAttributeDetails";
	public static final String WINDOWS_ATTRIBUTES_MAPPING_TABLE_NAME	= "ELAWindowsAttributeMapping";
	public static final String WINDOWS_DISCOVERY_STATUS_TABLE_NAME	= "ELADiscoveryStatus";
	public static final String WINDOWS_DOMAINUSERS_TABLE_NAME = "ELADomainUserDetails";
	public static final String WINDOWS_DOMAIN_GROUPS_TABLE_NAME = "ELADomainGroupDetails";
	
	/**
	 * DOMAIN_ID is the fallback delete column in WindowsDiscovery.startDependentActivity; it is
	 * also the key getDomainID reads from the domain details JSON.
	 */
	public static final String WINDOWS_COMMON_DELETE_CRITERIA_COLUMN	= "DOMAIN_ID";
	public static final String WINDOWS_WORKGROUP_DELETE_CRITERIA_COLUMN	= "WORKGROUP_ID";
	public static final String WINDOWS_ATRIBUTE_COLUMN_CRITERIA	= "CATEGORY_NAME";
	
	/**
	 * Attribute map key holding the JSON read by WindowsDefaultValuesImpl for DOMAIN_ID and
	 * WORKGROUP_ID.
	 */
	public static final String WINDOWS_DEFAULT_DOMAINDETAILS = "discoverydomaindetails";
	public static final String WINDOWS_DISCOVERY_TYPE_KEY	= "windowsdiscoverytype";
	public static final String WINDOWS_DISCOVERY_DOMAIN_NAME_KEY = "domain_name";
	
	/**
	 * Keys for workgroup settings, followed by columns of the status code mapping table.
	 */
	public static final String WORKGROUP_NAME	= "WORKGROUP_NAME";
	public static final String WORKGROUP_PATH	= "WORKGROUP_PATH";
	public static final String WORKGROUP_USERNAME= "USERNAME";
	public static final String WORKGROUP_PASSWORD= "PASSWORD";
	public static final String WORKGROUP_ISAUTHREQ	= "IS_AUTHENTICATION_REQUIRED";
	public static final String TABLE_STATUS_CODE  = "ELAStatusCodeMapping";
	public static final String COLUMN_STATUS_CODE = "STATUS_CODE"; 
	public static final String COLUMN_DESCRIPTION  = "DESCRIPTION";
	public static final String COLUMN_DISPLAY_TEXT = "DISPLAYTEXT";
	public static final String COLUMN_TROUBLESHOOTING_LINK = "TROUBLESHOOTING_LINK";
	public static final String COLUMN_TROUBLESHOOTING_ACTION = "TROUBLESHOOTING_ACTION";
	
	// System Configuration Entries
	/**
	 * Discovery Status Flag System Configuration Column
	 */
	public static final String COLUMN_DISCOVERY_STATUS_SYSCONF = "DOAMIN_DISCOVERY_STATUS";
	
	/**
	 * Start Up Decider System Configuration Column
	 */
	public static final String COLUMN_DISCOVERY_STARTUP_DECIDER = "DOAMIN_DISCOVERY_STARTUP";
	
	/**
	 * Migration System Configuration flag column
	 */
	public static final String COLUMN_DISCOVERY_MIGRATION_SYSCONF = "DOAMIN_DISCOVERY_MIGRATION_FLAG";
	
	/**
	 * Name of a configuration flag kept with the system configuration entries above.
	 */
	public static final String CHECK_AND_ADD_LOCAL_WINDOWS_DEVICE	= "CHECK_AND_ADD_LOCAL_WINDOWS_DEVICE";
}
