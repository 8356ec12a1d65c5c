-- Seed rows of Security: the rows that the code reads before anything writes them.

-- This server's own node and its two built-in collectors (LCCommonDataProvider reads the collector
-- types and the default native and JDK collectors at class load; each collector needs its
-- extended row, ITSFLogCollectorUtil.getLogCollectorInfo reads both).
INSERT INTO `ELANetworkNodeInfo` (`NODE_INFO_ID`, `NAME`, `IPADDRESS`, `FQDN`, `DISPLAYNAME`, `SITE_ID`) VALUES
	(1, 'localhost', '127.0.0.1', 'localhost', 'localhost', '1');

INSERT INTO `ELALogCollectorType` (`TYPE_ID`, `CATEGORY_IDENTITY`) VALUES
	(1, 'LOCALNATIVECOLLECTOR'),
	(2, 'LOCALJDKCOLLECTOR'),
	(3, 'REMOTENATIVECOLLECTOR');

-- LCPlatforms matches NAME in lower case; 1 is Windows and 2 Linux (ITSFLogCollectorUtil)
INSERT INTO `FIM_Platforms` (`ID`, `NAME`) VALUES
	(1, 'windows'),
	(2, 'linux');

INSERT INTO `ELALogCollectors` (`COLLECTOR_ID`, `TYPE_ID`, `MACHINE_IDENTITY`, `STATUS`, `PLATFORM_ID`, `ISDEFAULT`, `ISINBUILD`) VALUES
	(1, 1, 1, 0, 2, TRUE, TRUE),
	(2, 2, 1, 0, 2, TRUE, TRUE);

INSERT INTO `ELALogCollectorExtndInfo` (`COLLECTOR_ID`, `INSTALL_TYPE`, `TWOWAY_COM_ENABLED`) VALUES
	(1, 1, FALSE),
	(2, 1, FALSE);

-- Parsed as numbers at class load by LCCommonDataProvider (access level 10 = no restriction;
-- sync interval in seconds)
INSERT INTO `LogCollectorConfiguration` (`CONF_NAME`, `CONF_VALUE`) VALUES
	('LCSYNC_AGENT_ACCESSLEVEL', '10'),
	('LCSYNC_AGENT_SYNCINTERVAL', '300');

-- The default syslog listener of the built-in collector (default ports cannot be removed)
INSERT INTO `SysLogListenerPorts` (`ID`, `PORT`, `PROTOCOL`, `ISDEFAULT`, `ENABLED`, `STATUS`, `COLLECTOR_ID`) VALUES
	(1, 514, 'UDP', TRUE, TRUE, 0, 1);

-- Date formats: DateFormatUtil reads both settings at class load
INSERT INTO `ELADateTimeFormats` (`FORMAT_ID`, `FORMAT_STRING`, `FORMAT_TYPE`) VALUES
	(1, 'MMM dd,yyyy HH:mm:ss', 0),
	(2, 'yyyy-MM-dd HH:mm:ss', 0),
	(3, 'dd/MM/yyyy HH:mm:ss', 0),
	(4, 'MM/dd/yyyy hh:mm:ss a', 0);

INSERT INTO `ProductConfigurations` (`CONF_NAME`, `CONF_VALUE`) VALUES
	('DISPLAY_DATE_FORMAT', 'MMM dd,yyyy HH:mm:ss'),
	('CALENDAR_DATE_FORMAT', 'yyyy-MM-dd HH:mm:ss');

-- Log formats by name (LogFormats.getFormatID, LogFormatConstants, the device categories' default
-- formats), the same ids and names as agent/application formats (ITSFFormatUtil, the alert log
-- types), as collector log types (LCSyncUtil takes the next LVALUE after the highest) and as
-- custom parser formats (ClpDbUtil needs a format's en_US locale mapping to add a rule; an
-- application's parser format is named as its AppResources.FGROUP, see ClpUtils.getFormatDetailsFormat)
INSERT INTO `ELALogFormatDetails` (`FORMAT_ID`, `FORMAT_IDENTITY`) VALUES
	(1, 'Windows'),
	(2, 'Unix'),
	(3, 'Syslog Device'),
	(4, 'IBM AS/400'),
	(5, 'FIM'),
	(6, 'VCenter'),
	(7, 'mssqlauditLogs'),
	(8, 'oracleLogs'),
	(9, 'TerminalLogs'),
	(10, 'printerLogs'),
	(11, 'PMP'),
	(12, 'OPM'),
	(13, 'SyslogApp'),
	(14, 'ADAP'),
	(15, 'Unknown');

INSERT INTO `FormatDetails` (`FORMATID`, `FORMATNAME`) VALUES
	(1, 'Windows'),
	(2, 'Unix'),
	(3, 'Syslog Device'),
	(4, 'IBM AS/400'),
	(5, 'FIM'),
	(6, 'VCenter'),
	(7, 'mssqlauditLogs'),
	(8, 'oracleLogs'),
	(9, 'TerminalLogs'),
	(10, 'printerLogs'),
	(11, 'PMP'),
	(12, 'OPM'),
	(13, 'SyslogApp'),
	(14, 'ADAP'),
	(15, 'Unknown');

INSERT INTO `LogTypeMapping` (`LVALUE`, `LTYPE`) VALUES
	(1, 'Windows'),
	(2, 'Unix'),
	(3, 'Syslog Device'),
	(4, 'IBM AS/400'),
	(5, 'FIM'),
	(6, 'VCenter'),
	(7, 'mssqlauditLogs'),
	(8, 'oracleLogs'),
	(9, 'TerminalLogs'),
	(10, 'printerLogs'),
	(11, 'PMP'),
	(12, 'OPM'),
	(13, 'SyslogApp'),
	(14, 'ADAP'),
	(15, 'Unknown');

INSERT INTO `Parser_LogFormats` (`FORMAT_ID`, `FORMAT_NAME`) VALUES
	(1, 'Windows'),
	(2, 'Unix'),
	(3, 'Syslog Device'),
	(4, 'IBM AS/400'),
	(5, 'FIM'),
	(6, 'VCenter'),
	(7, 'MSSQL'),
	(8, 'Oracle'),
	(9, 'Terminal'),
	(10, 'PrintServer'),
	(11, 'PMP'),
	(12, 'OPM'),
	(13, 'SyslogApp'),
	(14, 'ADAP'),
	(15, 'Unknown');

INSERT INTO `Parser_Locale` (`LOCALE_ID`, `LOCALE`) VALUES
	(1, 'en_US');

INSERT INTO `Parser_Locale2FormatMapping` (`LOCALEMAP_ID`, `FORMAT_ID`, `LOCALE_ID`) VALUES
	(1, 1, 1), (2, 2, 1), (3, 3, 1), (4, 4, 1), (5, 5, 1), (6, 6, 1), (7, 7, 1), (8, 8, 1),
	(9, 9, 1), (10, 10, 1), (11, 11, 1), (12, 12, 1), (13, 13, 1), (14, 14, 1), (15, 15, 1);

-- Field templates that the custom parser offers for a sample log (TemplateRegexMatcher). A
-- template may use an earlier one as %{NAME}; TemplateHandler rewrites REGEX_PATTERN at class load.
INSERT INTO `PatternTemplates` (`PATTERN_ID`, `PATTERN_NAME`, `TYPE`, `STANDARD`, `RAW_PATTERN`, `REGEX_PATTERN`) VALUES
	(1, 'ip', 'template', TRUE,
		'(?:(?:25[0-5]|2[0-4][0-9]|1?[0-9]?[0-9])[.]){3}(?:25[0-5]|2[0-4][0-9]|1?[0-9]?[0-9])',
		'(?:(?:25[0-5]|2[0-4][0-9]|1?[0-9]?[0-9])[.]){3}(?:25[0-5]|2[0-4][0-9]|1?[0-9]?[0-9])'),
	(2, 'mac', 'template', TRUE, '(?:[0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}', '(?:[0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}'),
	(3, 'email', 'template', TRUE, '[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+[.][A-Za-z]{2,}', '[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+[.][A-Za-z]{2,}'),
	(4, 'url', 'template', TRUE, '(?:https?|ftp)://[!-~]+', '(?:https?|ftp)://[!-~]+'),
	(5, 'date', 'template', TRUE, '[0-9]{4}-[0-9]{2}-[0-9]{2}', '[0-9]{4}-[0-9]{2}-[0-9]{2}'),
	(6, 'time', 'template', TRUE, '[0-9]{2}:[0-9]{2}:[0-9]{2}', '[0-9]{2}:[0-9]{2}:[0-9]{2}'),
	(7, 'timestamp', 'template', TRUE, '%{date}[T ]%{time}', '[0-9]{4}-[0-9]{2}-[0-9]{2}[T ][0-9]{2}:[0-9]{2}:[0-9]{2}');

-- Device groups that DeviceGroupUtil looks up by name
INSERT INTO `HostGroup` (`ID`, `NAME`, `DESCRIPTION`) VALUES
	(1, 'DefaultGroup', 'Devices of no other group'),
	(2, 'WindowsGroup', 'Windows devices'),
	(3, 'UnixGroup', 'Unix and syslog devices');

-- The administrator (user 1, admin): the system generated full access role and the
-- "All Devices" view (RoleInfoUtil)
INSERT INTO `ELATechnicianRoles` (`ROLE_ID`, `ROLE_NAME`, `ROLE_DESCRIPTION`, `IS_FULLACCESS`, `IS_SYSTEMGENERATED`) VALUES
	(1, 'Administrator', 'Full access to every device and action', TRUE, TRUE);

INSERT INTO `ELATechnicianRoleMapping` (`USER_ID`, `ROLE_ID`) VALUES
	(1, 1);

INSERT INTO `ELATechnicianViewConfig` (`VIEW_ID`, `USER_ID`, `VIEW_NAME`, `VIEW_DESCRIPTION`, `IS_EDITABLE`, `IS_SYSTEMGENERATED`, `IS_DEFAULT`, `IS_FULLACCESS`) VALUES
	(1, 1, 'All Devices', 'All devices', FALSE, TRUE, TRUE, TRUE);

-- Windows discovery: the directory attributes of each category and the column each one fills.
-- DEFAULTVALUE_CONVERSION_ID and TRANSFORMER_ID are transformer ids (tables.json TRANSFORMERS):
-- 111 domain id and 112 workgroup id of the discovered domain/workgroup (WindowsDefaultValuesImpl),
-- 102 OS type, 103 hash code and 104 parent DN (WindowsFieldConverter). A transformed value is
-- stored under the attribute's LDAP name, so a later attribute can take it as its source.
INSERT INTO `ELAWindowsDiscoveryCategories` (`CATEGORY_ID`, `CATEGORY_NAME`) VALUES
	(1, 'WINDOWS_COMPUTERS'),
	(2, 'WINDOWS_CONTAINERS'),
	(3, 'WINDOWS_DOMAIN_USERS'),
	(4, 'WINDOWS_DOMAIN_GROUPS'),
	(5, 'WINDOWS_WORKGROUP_COMPUTERS');

INSERT INTO `ELAWindowsAttributeDetails` (`ATTRIB_ID`, `ATTRIB_LDAP_NAME`, `ATTRIB_DISP_NAME`, `ATTRIB_SOURCE_FIELD`, `ATTRIB_COLUMN_NAME`, `DEFAULTVALUE_CONVERSION_ID`, `TRANSFORMER_ID`) VALUES
	(1, 'name', 'Name', NULL, 'NAME', NULL, NULL),
	(2, 'dNSHostName', 'DNS Name', NULL, 'DNS_NAME', NULL, NULL),
	(3, 'operatingSystem', 'Operating System', NULL, 'OPERATINGSYSTEM', NULL, NULL),
	(4, 'osType', 'OS Type', 'operatingSystem', 'OS_TYPE', NULL, 102),
	(5, 'objectGUID', 'Object GUID', NULL, 'OBJECT_GUID', NULL, NULL),
	(6, 'domainId', 'Domain', NULL, 'DOMAIN_ID', 111, NULL),
	(7, 'workgroupId', 'Workgroup', NULL, 'WORKGROUP_ID', 112, NULL),
	(8, 'distinguishedName', 'Distinguished Name', NULL, 'DISTINGUISHEDNAME', NULL, NULL),
	(9, 'objectRootDN', 'Parent', 'distinguishedName', 'OBJECTROOT_DN', NULL, 104),
	(10, 'objectRootDNHash', 'Parent Hash', 'objectRootDN', 'OBJECTROOT_DN_HASHCODE', NULL, 103),
	(11, 'sAMAccountName', 'Account Name', NULL, 'NAME', NULL, NULL),
	(12, 'distinguishedName', 'Container', NULL, 'OBJECTROOT_DN', NULL, 104);

INSERT INTO `ELAWindowsAttributeMapping` (`CATEGORY_ID`, `ATTRIB_ID`, `PRIORITY`) VALUES
	(1, 1, 1), (1, 2, 2), (1, 3, 3), (1, 4, 4), (1, 5, 5), (1, 12, 6), (1, 6, 7),
	(2, 1, 1), (2, 8, 2), (2, 9, 3), (2, 10, 4), (2, 6, 5),
	(3, 11, 1), (3, 6, 2),
	(4, 11, 1), (4, 6, 2),
	(5, 1, 1), (5, 3, 2), (5, 4, 3), (5, 7, 4);

-- Alerts: the source and group tables of a profile, the notification types, the log fields,
-- and the predefined alerts with their report categories, groups and fields
INSERT INTO `ITSAvailableSourceTables` (`AVAILABLE_SOURCE_TABLE_ID`, `SOURCE_TABLE_NAME`, `SOURCE_TABLE_NAME_COLUMN`, `SOURCE_TABLE_ID_COLUMN`, `SOURCE_GROUP_TABLE_NAME`, `SOURCE_GROUP_TABLE_NAME_COLUMN`, `SOURCE_GROUP_TABLE_ID_COLUMN`) VALUES
	(1, 'Hosts', 'HOST_NAME', 'HOST_ID', 'HostGroup', 'NAME', 'ID');

INSERT INTO `ITSAvailableNotificationTypes` (`NOTIFICATION_TYPE_ID`, `NOTIFICATION_TYPE`, `NOTIFICATION_TYPE_DISPLAY_NAME`) VALUES
	(1, 'MAIL', 'Mail');

INSERT INTO `ADSFields` (`FIELD_ID`, `NAME`) VALUES
	(1, 'nf_name'),
	(2, 'hostname'),
	(3, 'time'),
	(4, 'message'),
	(5, 'eventid'),
	(6, 'username'),
	(7, 'severity'),
	(8, 'source');

INSERT INTO `FwReportsCategories` (`CATEGORY_ID`, `CATEGORY_NAME`) VALUES
	(1, 'Windows'),
	(2, 'Unix');

INSERT INTO `FwReportsGroups` (`GROUP_ID`, `CATEGORY_ID`, `GROUP_NAME`, `PRIORITY`) VALUES
	(1, 1, 'Logon', 1),
	(2, 1, 'User Management', 2),
	(3, 2, 'Logon', 3);

INSERT INTO `FwReports` (`REPORT_ID`, `GROUP_ID`, `CRITERIA`) VALUES
	(1, 1, '{"key":"eventid","condi":1,"value":"4625","type":101}'),
	(2, 2, '{"key":"eventid","condi":1,"value":"4720","type":101}'),
	(3, 2, '{"key":"eventid","condi":1,"value":"4726","type":101}'),
	(4, 3, '{"key":"message","condi":4,"value":"Failed password","type":102}');

INSERT INTO `FwReportsVsADSFields` (`REPORT_ID`, `FIELD_ID`, `PRIORITY`, `DISPLAY_NAME`) VALUES
	(1, 2, 1, 'Device'), (1, 6, 2, 'User Name'), (1, 5, 3, 'Event ID'),
	(2, 2, 1, 'Device'), (2, 6, 2, 'User Name'), (2, 5, 3, 'Event ID'),
	(3, 2, 1, 'Device'), (3, 6, 2, 'User Name'), (3, 5, 3, 'Event ID'),
	(4, 2, 1, 'Device'), (4, 6, 2, 'User Name'), (4, 8, 3, 'Source'),
	(1, 3, 4, 'Time'), (1, 4, 5, 'Message'), (2, 3, 4, 'Time'), (2, 4, 5, 'Message'),
	(3, 3, 4, 'Time'), (3, 4, 5, 'Message'), (4, 3, 4, 'Time'), (4, 4, 5, 'Message');

INSERT INTO `ITSAlertVsReportMapping` (`MAPPING_ID`, `REPORT_ID`, `REPORT_TYPE`, `ALERT_NAME`, `ALERT_DESCRIPTION`, `IS_TRANSLATION_NEEDED`) VALUES
	(1, 1, 'PRE_DEFINED', 'Windows logon failures', 'A logon to a Windows device failed.', TRUE),
	(2, 2, 'PRE_DEFINED', 'Windows user accounts created', 'A user account was created on a Windows device.', TRUE),
	(3, 3, 'PRE_DEFINED', 'Windows user accounts deleted', 'A user account was deleted on a Windows device.', TRUE),
	(4, 4, 'PRE_DEFINED', 'Unix logon failures', 'A logon to a Unix device failed.', TRUE);

-- The columns shown by default in the alerts list (AlertFieldHandler.getDefaultViewFields)
INSERT INTO `ADSUITableDetails` (`TABLEID`, `NAME`) VALUES
	(1, 'ALERTS_DATA');

INSERT INTO `ADSUIColumnConfigurations` (`CONFIG_ID`, `TABLEID`, `COLUMNNAME`, `WEIGHT`) VALUES
	(1, 1, 'nf_name', 1),
	(2, 1, 'hostname', 1),
	(3, 1, 'time', 1),
	(4, 1, 'message', 1);
