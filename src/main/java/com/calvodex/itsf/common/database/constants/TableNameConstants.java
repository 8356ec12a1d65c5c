/*
 * Holds the database table names shared by log collection and agent code as public static final
 * String constants, so callers refer to a table through a constant instead of repeating its
 * literal name. The class declares only constants and has no methods or mutable state. Each value
 * is the exact table name string. Related tables are grouped by prefixes such as ELA, EVT, Parser_
 * and LC, and by the section comments between them.
 */
package com.calvodex.itsf.common.database.constants;

/**
 * Contains constants with table names common to Log Collection and Agent.
 *
 */
public final class TableNameConstants {

    /**
     * The constant name says CREDENTIAL_INFO, but the table it names is ELACredentials.
     */
    public static final String COMMON_CREDENTIAL_INFO_TABLE = "ELACredentials";

	public static final String COMMON_NODE_INFO_TABLE = "ELANetworkNodeInfo";
	
	/**
	 * ADS-prefixed names (this one, the domain configuration and the personalize settings below)
	 * lack the ELA prefix, so a search by that prefix alone misses them.
	 */
	public static final String ADS_AGENT_CONFIGURATION = "ADSAgentConfiguration";

	/**
	 * Collector tables come as a group: the collector type, the collector details and the
	 * collector extended info.
	 */
	public static final String COLLECTOR_TYPE_TABLE = "ELALogCollectorType";
	
	public static final String COLLECTOR_DETAILS_TABLE = "ELALogCollectors";
	
	public static final String COLLECTOR_EXTND_DETAILS = "ELALogCollectorExtndInfo";
	
	public static final String LOG_FORMAT_DETAILS_TABLE = "ELALogFormatDetails";

    /**
     * Although it sits among the log format entries, its value names a JDK API instance info table
     * rather than a format table.
     */
    public static final String LOG_FORMAT_JDK_API = "ELACommonJDKAPIInstanceInfo";
    
    /**
     * Holds the same string as LOGCOLLECTOR_CONFIGURATIONS further down; both constants resolve to
     * one table, so renaming that table means changing both values.
     */
    public static final String LOG_COLLECTOR_CONFIGURATION = "LogCollectorConfiguration";
    
    public static final String COMMON_LOGSTORE_TABLE = "ELAConfiguredLogCollection";
    
    /**
     * Starts the EVT group: the event log store table, then its extended formats, source files,
     * log providers and event IDs.
     */
    public static final String EVT_LOGSTORE_TABLE = "ELAEventLogStoreConfig";

	public static final String EVT_EXTENDEDFORMAT_CONFIG_TABLE= "ELAEvtStoreExtendedFormats";

	public static final String EVT_SOURCEFILE_CONFIG_TABLE = "ELAEVTSourceFileConfig";

	public static final String EVT_LOGPROVIDER_CONFIG_TABLE = "ELAEVTLogProviderConfig";

	public static final String EVT_LOGEVENTID_CONFIG_TABLE = "ELAEVTLogEventIDConfig";
	
	//Agent Related Tables
	
	public static final String AGENT_EXTENDED_APPLICATIONS = "AgentExtendedApplication";

	/**
	 * The agent mapping tables link an application to a source file, then a source file to a
	 * provider and to an event ID.
	 */
	public static final String APPLICATION_SOURCE_FILE_MAPPING = "ApplicationToSourceFileMapping";
	
	public static final String SOURCE_FILE_PROVIDER_MAPPING = "SourceFileToProviderMapping";
	
	public static final String SOURCE_FILE_EVENT_ID_MAPPING = "SourceFileToEventIdMapping";
    
    public static final String SYSLOG_LOGSTORE_TABLE = "ELASysLogStoreConfig";
    
    public static final String CUSTOM_LOGSTORE_TABLE = "ELACustomLogStoreConfig";
    
    /**
     * The constant named DEVICE holds the table name Hosts; DEVICEDETAILS, DEVICEGROUP_MAPPING and
     * DEVICE_GROUP likewise map to Host-named tables.
     */
    public static final String DEVICE = "Hosts";
    
    public static final String CONFIGURED_FORMATS_TABLE = "ELAConfiguredLogFormats";

	public static final String DEVICEDETAILS = "HostDetails";
	
	public static final String CONFIG_DEVICE_IBM = "IBMDeviceConfigurations";
	
	public static final String DEVICEGROUP_MAPPING = "HostGroupMapping";
	
	public static final String ELA_EMBER_COLUMN_CONFIGURATIONS = "ElaEmberColumnConfigurations"; 

	public static final String LOG_COLLECTION_ALERT = "LogCollectionAlert";
	
	public static final String DEVICE_GROUP = "HostGroup";
	
	public static final String APPRESOURCES = "AppResources";
	
	/**
	 * Uppercase with a ZA_ prefix, like SNMP_CREDENTIALS below, unlike the camel-case names
	 * elsewhere; callers must use it exactly as written.
	 */
	public static final String SYSLOG_DEVICE = "ZA_SYSLOG_DEVICES";
	
	public static final String SYSLOGLISTENERPORTS = "SysLogListenerPorts";

	//Device Type Related Table
	public static final String ELADEVICEORIGINTYPE = "ElaDeviceOriginType";
	
	//Device Type Details Table
	public static final String DEVICE_TYPE_DETAILS = "DeviceTypeDetails";
	
	public static final String ADS_DOMAIN_CONFIGURATION = "ADSDomainConfiguration";

	public static final String ELA_WORKGROUP_CONFIGURATION = "ELAWorkgroupConfiguration";

	// Dele related tables
	public static final String DELE_DYNAMIC_VIEW_GROUP_MAPPING = "ELAViewGroupMapping";

	/**
	 * The DELE group covers view-to-group and view-to-device mappings, view configuration, roles,
	 * role mappings, actions and role permissions.
	 */
	public static final String DELE_DYNAMIC_VIEW_DEVICE_MAPPING = "ELAViewDeviceMapping";

	public static final String DELE_DYNAMIC_VIEW_CONFIGURATION = "ELATechnicianViewConfig";

	public static final String DELE_STATIC_ROLEDETAILS_TABLE = "ELATechnicianRoles";

	public static final String DELE_STATIC_ROLEMAPPING_TABLE = "ELATechnicianRoleMapping";

	public static final String DELE_STATIC_ROLE_ACTION_DETAILS = "ELAActionDetails";

	public static final String DELE_STATIC_ROLE_PERMISSION_DETAILS = "ELARolePermissions";
	
	public static final String ADS_PERSONALIZE_SETTINGS = "ADSPersonalizeSettings";
	
	public static final String FIM_PLATFORMS = "FIM_Platforms";
	
	//Windows Event files info table
    public static final String EVTDISCOVEREDFILESINFO = "ELAWindowsEvtFilesInfo";

    public static final String DATE_TIME_FORMATS = "ELADateTimeFormats";

    public static final String FORMAT_DETAILS = "FormatDetails";

    public static final String SYSLOG_ADDONS = "SyslogAddons";

    public static final String SECURITY_DETAILS = "SecurityDetails";

    public static final String LOGTYPEMAPPING = "LogTypeMapping";

    public static final String SYSTEM_CONFIGURATIONS = "SystemConfigurations";

    public static final String PRODUCT_CONFIGURATIONS = "ProductConfigurations";

    /**
     * Same value as LOG_COLLECTOR_CONFIGURATION; either constant names the same table.
     */
    public static final String LOGCOLLECTOR_CONFIGURATIONS = "LogCollectorConfiguration";
    
    public static final String IMPORT_SOURCE_CONFIGURATIONS = "ELAImportSourceConfigurations";
    
    public static final String IMPORT_LOG_AUDIT = "ELAImportLogAudit";

    /**
     * The Parser_ group runs from here to PARSER_APPLY_WHEN. The constants for Parser_LogFormats
     * and Parser_Attributes are LOG_FORMATS and ATTRIBUTES, without a PARSER_ prefix in the
     * constant name.
     */
    public static final String LOG_FORMATS = "Parser_LogFormats";

    public static final String PARSER_RULES = "Parser_Rules";

    public static final String PARSER_TYPE = "Parser_RuleType";

    public static final String PARSER_LOCALE = "Parser_Locale";

    public static final String PARSER_LOCALE_FORMAT_MAP = "Parser_Locale2FormatMapping";

    public static final String PARSER_ATTRIBUTES_LOOKUP = "Parser_Attributes_Lookup";

    public static final String PARSER_LOOKUP_GROUP = "Parser_Lookup_Group";

    public static final String PARSER_LOOKUP = "Parser_Lookup";

    public static final String ATTRIBUTES = "Parser_Attributes";

    public static final String ATTRIBUTES_TRANSFORM = "Parser_Attributes_Transform";

    public static final String PARSER_APPLY_WHEN = "Parser_ApplyWhen";
    
    public static final String WORKER_THREAD_CONFIGURATION_TABLE = "ELAWorkerThreadConfiguration";
    
    //<!-- LC LogCollection Sync Related TABLES -->
    
    public static final String LC_BASE_SYNC_TABLE = "LCSyncDataHolder";
    
    /**
     * The LC sync holders are the base holder declared above plus the extended, app, addon, port
     * and remote addon and app device holders; this DEVICE constant maps to the extended holder.
     */
    public static final String LC_DEVICE_SYNC_TABLE = "LCExtendedSyncDataHolder";
	
	public static final String LC_APP_SYNC_TABLE = "LCAppSyncDataHolder";
    
    public static final String LC_ADDON_SYNC_TABLE = "LCAddonSyncDataHolder";
	
	public static final String LC_PORT_SYNC_TABLE = "LCPortSyncDataHolder";
	
	public static final String LC_REMOTE_ADDON_DEVICE_SYNC_TABLE = "LCRemoteAddonDeviceSyncDataHolder";

	public static final String LC_REMOTE_APP_DEVICE_SYNC_TABLE = "LCRemoteAppDeviceSyncDataHolder";
	
    //SNMP Device Log Collection Tables
	public static final String SNMP_TRAP_DEVICES = "SNMPTrapDevices";
	/**
	 * The SNMP trap devices table and its credentials table are the last pair of table names.
	 */
	public static final String SNMP_CREDENTIALS = "ZA_SNMP_CREDENTIALS";

}
