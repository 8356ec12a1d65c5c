/*
 * Collects the string and integer constants of the alert module in nested static holder classes:
 * table and column names, request and response keys, export and import tags and statuses, field
 * names, criteria operator codes and JSON keys, and mail notification settings. Every String and
 * int field is set from a literal except ALERT_MAIL_CONTENT_LOCATION, which is assembled from
 * system and service properties when NotificationConstants is initialized. Java copies literal
 * static final fields into the classes that use them, so changing a value here needs those classes
 * recompiled too. Several strings are shared between holders.
 */
package com.calvodex.itsf.common.alert.constant;

import com.calvodex.ads.fw.common.util.ObjectFactory;

import java.io.File;

/**
 * Declares no fields of its own, only nested types, so every value is reached through a nested
 * class such as AlertConstants.ColumnNameConstants.ALERT_PROFILE_ID.
 */
public class AlertConstants {

    /**
     * Table names for alert profiles, their criteria, source and group mappings, reports,
     * notifications and incident links; all carry an ITS prefix except INCIDENT_MANAGEMENT_FIELDS,
     * so copy a name exactly rather than rebuilding it from that pattern.
     */
    public static class TableNameConstants {
        public static final String ALERT_PROFILE_CONFIGURATION = "ITSAlertProfileConfigurations";
        public static final String ALERT_PROFILE_ADDITIONAL_CONFIGURATION = "ITSAlertProfileAdditionalConfigurations";
        public static final String ALERT_PROFILE_CRITERIA_EXPRESSIONS = "ITSAlertCriteriaExpressions";
        public static final String ALERT_PROFILE_VS_CRITERIA_EXPRESSIONS_MAPPING = "ITSAlertVsCriteriaExpressionsMapping";
        public static final String ALERT_PROFILE_CREATED_USER_MAPPING = "ITSAlertProfileCreatedByUserMapping";
        public static final String AVAILABLE_SOURCE_TABLES = "ITSAvailableSourceTables";
        public static final String SOURCE_VS_PROFILE_MAPPING = "ITSSourceToAlertProfileMapping";
        public static final String SOURCE_GROUP_VS_PROFILE_MAPPING = "ITSSourceGroupToAlertProfileMapping";
        public static final String ALERT_VS_REPORT_MAPPING = "ITSAlertVsReportMapping";
        public static final String ALERT_VS_NOTIFICATION_MAPPING = "ITSAlertToAvailableNotificationMapping";
        public static final String AVAILABLE_NOTIFICATION_TYPES = "ITSAvailableNotificationTypes";
        public static final String ALERT_NOTIFICATION_CONFIGURATION = "ITSAlertNotificationConfigurationValues";
        public static final String ALERT_VIEWFIELDS_VS_USER_MAPPING = "ITSAlertViewFieldsVsUserMapping";
        public static final String INCIDENT_TO_PROFILE_MAPPING = "ITSIncidentToProfileMapping";
        public static final String INCIDENT_MANAGEMENT_FIELDS = "IncidentManagementFields";
    }

    /**
     * Most strings equal their member names, but CRITERIA_EXPRESSION_ID is CRITERIA_EXP_ID,
     * ALERT_REPORT_MAPPING_ID is MAPPING_ID and the four incident members are JOBID, TOOL_NAME,
     * INCIDENT_ID and LOG_FIELDS, so search by the string value, not the member name, when tracing
     * a column.
     */
    public static class ColumnNameConstants {
        public static final String ALERT_PROFILE_ID = "ALERT_PROFILE_ID";
        public static final String ALERT_PROFILE_NAME = "ALERT_PROFILE_NAME";
        public static final String ALERT_SEVERITY = "ALERT_SEVERITY";
        public static final String ALERT_TYPE = "ALERT_TYPE";
        public static final String IS_ENABLED = "IS_ENABLED";
        public static final String IS_EDITABLE = "IS_EDITABLE";
        public static final String IS_VISIBLE = "IS_VISIBLE";
        public static final String LAST_NOTIFIED_TIME = "LAST_NOTIFIED_TIME";
        public static final String NO_OF_OCCURRENCE = "NO_OF_OCCURRENCE";
        public static final String TRIGGER_TIME_RANGE = "TRIGGER_TIME_RANGE";
        public static final String THRESHOLD_INTERVAL = "THRESHOLD_INTERVAL";
        public static final String ALERT_COUNT = "ALERT_COUNT";
        public static final String CONFIGURATION_NAME = "CONFIGURATION_NAME";
        public static final String CONFIGURATION_VALUE = "CONFIGURATION_VALUE";
        public static final String CRITERIA_EXPRESSION_ID = "CRITERIA_EXP_ID";
        public static final String EXPRESSION_NAME = "EXPRESSION_NAME";
        public static final String EXPRESSION_VALUE = "EXPRESSION_VALUE";
        public static final String AVAILABLE_SOURCE_TABLE_ID = "AVAILABLE_SOURCE_TABLE_ID";
        public static final String SOURCE_TABLE_NAME = "SOURCE_TABLE_NAME";
        public static final String SOURCE_TABLE_NAME_COLUMN = "SOURCE_TABLE_NAME_COLUMN";
        public static final String SOURCE_TABLE_ID_COLUMN = "SOURCE_TABLE_ID_COLUMN";
        public static final String SOURCE_GROUP_TABLE_NAME = "SOURCE_GROUP_TABLE_NAME";
        public static final String SOURCE_GROUP_TABLE_NAME_COLUMN = "SOURCE_GROUP_TABLE_NAME_COLUMN";
        public static final String SOURCE_GROUP_TABLE_ID_COLUMN = "SOURCE_GROUP_TABLE_ID_COLUMN";
        public static final String SOURCE_VS_GROUP_MAPPING_TABLE_NAME = "SOURCE_VS_GROUP_MAPPING_TABLE_NAME";
        public static final String MAPPING_TABLE_GROUP_ID_COLUMN = "MAPPING_TABLE_GROUP_ID_COLUMN";
        public static final String MAPPING_TABLE_SOURCE_ID_COLUMN = "MAPPING_TABLE_SOURCE_ID_COLUMN";
        public static final String SOURCE_ID = "SOURCE_ID";
        public static final String SOURCE_NAME = "SOURCE_NAME";
        public static final String USER_ID = "USER_ID";
        public static final String SOURCE_GROUP_ID = "SOURCE_GROUP_ID";
        public static final String SOURCE_GROUP_NAME = "SOURCE_GROUP_NAME";
        public static final String ALERT_REPORT_MAPPING_ID = "MAPPING_ID";
        public static final String REPORT_TYPE = "REPORT_TYPE";
        public static final String IS_TRANSLATION_NEEDED = "IS_TRANSLATION_NEEDED";
        public static final String VIEW_FIELD_ID = "VIEW_FIELD_ID";
        public static final String REPORT_ID = "REPORT_ID";
        public static final String ALERT_NAME = "ALERT_NAME";
        public static final String ALERT_DESCRIPTION = "ALERT_DESCRIPTION";
        public static final String FIELD_ORDER = "FIELD_ORDER";
        public static final String NOTIFICATION_TYPE_ID = "NOTIFICATION_TYPE_ID";
        public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
        public static final String NOTIFICATION_CONFIG_TABLE = "NOTIFICATION_CONFIG_TABLE";
        public static final String NOTIFICATION_TYPE_DISPLAY_NAME = "NOTIFICATION_TYPE_DISPLAY_NAME";
        public static final String ALERT_NOTIFICATION_MAPPING_ID = "ALERT_NOTIFICATION_MAPPING_ID";
        public static final String INCIDENT_MANAGEMENT_JOBID = "JOBID";
        public static final String INCIDENT_MANAGEMENT_TOOL_NAME = "TOOL_NAME";
        public static final String INCIDENT_ID = "INCIDENT_ID";
        public static final String INCIDENT_MANAGEMENT_LOG_FIELDS = "LOG_FIELDS";

    }

    /**
     * Its value formatMessage is camelCase, unlike most keys in this file, and Java string
     * comparison is case sensitive, so that exact case must be kept.
     */
    public static class AdditionalConfigurationConstants {
        public static final String FORMAT_MESSAGE="formatMessage";
    }

    /**
     * ALERT_PROFILE_NAME, ALERT_SEVERITY, ALERT_TYPE and IS_ENABLED hold the same strings as their
     * ColumnNameConstants namesakes; SORT_BY and SORT_TYPE drop the underscore (SORTBY, SORTTYPE),
     * and FILTER_DATA, WIDGET_DATA and REQUEST_PARAM are lower or camel case.
     */
    public static class RequestConstants{
        public static final String ALERT_DETAILS="ALERT_DETAILS";
        public static final String ALERT_PROFILE_NAME="ALERT_PROFILE_NAME";
        public static final String ALERT_SEVERITY="ALERT_SEVERITY";
        public static final String ALERT_TYPE="ALERT_TYPE";
        public static final String ALERT_CRITERIA_TEXT="ALERT_CRITERIA_TEXT";
        public static final String SELECTED_SOURCES="SELECTED_SOURCES";
        public static final String SELECTED_SOURCE_GROUPS="SELECTED_SOURCE_GROUPS";
        public static final String ALERT_CRITERIA="ALERT_CRITERIA";
        public static final String ALERT_CUSTOM_CRITERIA="ALERT_CUSTOM_CRITERIA";
        public static final String IS_ENABLED = "IS_ENABLED";
        public static final String IS_IMPORT_REQUEST="IS_IMPORT_REQUEST";
        public static final String ADDITIONAL_CONFIGURATIONS = "ADDITIONAL_CONFIGURATIONS";
        public static final String ALERT_PROFILE_IDS = "ALERT_PROFILE_IDS";
        public static final String REPORT_CATEGORY_ID = "REPORT_CATEGORY_ID";
        public static final String ALERT_REPORT_IDS = "ALERT_REPORT_IDS";
        public static final String SORT_BY = "SORTBY";
        public static final String SORT_TYPE = "SORTTYPE";
        public static final String SEARCH = "SEARCH";
        public static final String SEARCH_DATA = "SEARCH_DATA";
        public static final String FILTER_DATA = "filterData";//No i18n
        public static final String WIDGET_DATA = "widgetData";//No I18N
        public static final String NOTIFICATION_DETAILS = "NOTIFICATION_DETAILS";
        public static final String PROFILE_VIEW = "PROFILE_VIEW";
        public static final String REQUEST_PARAM = "request";   //NO I18N
        public static final String OPERATION = "OPERATION";  //No I18N
    }

    /**
     * KEY holds the string SERVER_VALUE and VALUE holds CLIENT_VALUE, so those are the names that
     * appear in the data, not key and value; ALERT_TYPE repeats the RequestConstants string.
     */
    public static class ResponseConstants{
        public static final String SEVERITY= "SEVERITY";
        public static final String ALERT_TYPE="ALERT_TYPE";
        public static final String DISPLAY_TEXT="DISPLAY_TEXT";
        public static final String AVAILABLE_FIELDS = "AVAILABLE_FIELDS";
        public static final String SELECTED_FIELDS = "SELECTED_FIELDS";
        public static final String LOG_TYPE_DATA = "LOG_TYPE_DATA";
        public static final String LOG_GROUP_DATA = "LOG_GROUP_DATA";
        public static final String FORMAT_MSG_FIELDS = "FORMAT_MSG_FIELDS";
        public static final String MORE_FIELDS = "MORE_FIELDS";
        public static final String KEY = "SERVER_VALUE"; // No I18N
        public static final String VALUE = "CLIENT_VALUE"; // No I18N
    }

    /**
     * Each name starts with json. This ALERT_CUSTOM_CRITERIA is jsonAlertCustomCriteria while
     * RequestConstants.ALERT_CUSTOM_CRITERIA is ALERT_CUSTOM_CRITERIA, so qualify with the nested
     * class whenever both are in use.
     */
    public static class CriteriaExpressionStrings {
        public static final String ALERT_CUSTOM_CRITERIA = "jsonAlertCustomCriteria";//No i18n
        public static final String ALERT_PREDEFINED_CRITERIA = "jsonAlertCriteria";//No i18n
        public static final String ALERT_PREDEFINED_TEXT = "jsonAlertText";//No i18n
    }

    public static class ImplClasses {
        public static final String REQUEST_VALIDATOR_IMPL = "ALERT_REQUEST_VALIDATOR_IMPL_CLASS";
        public static final String ALERT_ADAPTER_IMPL = "ALERT_ADAPTER_IMPL_CLASS";
    }

    public static class NotificationConstants {
        /**
         * Built once when NotificationConstants is first initialized from server.home, a
         * separator, the alert.html_mail_content service property (with the relative
         * conf/itsf/common/alerts path as the second argument) and a trailing separator. The
         * trailing separator lets the file names below be appended directly: with server.home
         * /opt/app and that relative path on a Unix system, the HTML template is
         * /opt/app/conf/itsf/common/alerts/AlertMailHtmlContent.html. Changing either property
         * after initialization does not change this value.
         */
        public static final String ALERT_MAIL_CONTENT_LOCATION = System.getProperty("server.home")+ File.separator+ ObjectFactory.getServiceProperty("alert.html_mail_content","conf"+ File.separator+"itsf"+ File.separator+"common"+ File.separator+"alerts")+File.separator; //No I18N
        public static final String ALERT_MAIL_HTML_FILENAME = "AlertMailHtmlContent.html";
        public static final String ALERT_MAIL_PLAIN_FILENAME = "AlertMailPlainContent.txt";
        public static final String DEFAULT_MAIL_CONTENT = "DEFAULT_MAIL_CONTENT";
        public static final String IS_HTML = "IS_HTML";
        public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
        public static final String MAIL = "MAIL";
        public static final String IS_MAIL_CONFIGURED = "IS_MAIL_CONFIGURED";
        public static final String TO_MAIL_ADDRESS = "TO_MAIL_ADDRESS";
        public static final String MAIL_SUBJECT = "MAIL_SUBJECT";
        public static final String MAIL_CONTENT = "MAIL_CONTENT";
        public static final String MAIL_CONTENT_PLAIN = "MAIL_CONTENT_PLAIN";
        public static final String SMS = "SMS";
        public static final String WORKFLOW="WORKFLOW";
        /**
         * Its percent-wrapped tokens use the same inner names as MacrosConstants.SOURCE and
         * MacrosConstants.MESSAGE, so renaming those macros should keep this string in step.
         */
        public static final String DEFAULT_FORMAT_MESSAGE_STRING = "%SOURCE% : %MESSAGE%";
    }

    /**
     * These names differ from the column names: severity is CRITICALITY, the threshold interval is
     * NOTIFINTERVAL, trigger time is TRIGGERTIME, and ALERT_PROFILE_NAME and ALERT_FORMAT_MESSAGE
     * are mixed case (Name, FormatMessage).
     */
    public static class ExportConstants {
        public static final String ALERT_PROFILE_NAME = "Name";
        public static final String ALERT_TYPE = "TYPE";
        public static final String NO_OF_OCCURRENCE = "NOOFOCCURRENCE";
        public static final String THR_INTERVAL = "NOTIFINTERVAL";
        public static final String TRIGGER_TIME = "TRIGGERTIME";
        public static final String ALERT_STATUS = "STATUS";
        public static final String ALERT_SEVERITY = "CRITICALITY";
        public static final String ALERT_FORMAT_MESSAGE = "FormatMessage";
        public static final String MAIL = "Mail";
        public static final String ALERT_PROFILE_EXPORT_OPERATION = "ALERT_PROFILE_EXPORT";
        public static final String ALERT_PROFILE_IMPORT_OPERATION = "ALERT_PROFILE_IMPORT";

        /**
         * Most keys are camelCase, but INVALID_NAME and INVALID_PROFILE are all lower case and
         * ERROR_CODE is responseError, so copy each string exactly.
         */
        public static class Status {
            public static final String EXPORT_STATUS = "status";
            public static final String DUPLICATE = "duplicate";
            public static final String DUPLICATE_ALERTS = "duplicateAlerts";
            public static final String INVALID_ALERTS = "invalidAlerts";
            public static final String INVALID_NAME = "invalidname";
            public static final String INVALID_PROFILE = "invalidprofile";
            public static final String USER_ACCESS_DENIED = "userAccessDenied";
            public static final String KNOWN_ERROR = "knownError";
            public static final String FAILED_PROFILES = "failedProfiles";
            public static final String ERROR_CODE = "responseError";
        }

        public static class XmlFileConstants {
            /**
             * Apache Xerces feature URI that, when set to true on a parser factory, rejects any
             * document containing a DOCTYPE declaration.
             */
            public static final String XML_DISABLE_FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
            public static final String ALERTS = "Alerts";
            public static final String ALERT_CHILD_NODE = "Alert";
            /**
             * FILE_NAME ends in an underscore and FILE_FORMAT has no leading dot, so a full file
             * name needs a suffix after the prefix and a dot before the format.
             */
            public static final String FILE_NAME = "AlertProfile_";
            public static final String FILE_FORMAT = "xml";
            /**
             * Its string is SELECTED_ALERTS, without the DUPLICATE part of the member name.
             */
            public static final String SELECTED_DUPLICATE_ALERTS = "SELECTED_ALERTS";
            public static final String SOURCES_TAG = "Sources";
            /**
             * Both _TEXT values are plain English prompts asking for names separated by commas.
             */
            public static final String SOURCES_TAG_TEXT = "Enter Source Names Here separated by comma";
            public static final String SOURCE_GROUPS_TAG = "SourceGroups";
            public static final String SOURCE_GROUPS_TAG_TEXT = "Enter Source Group Names Here separated by comma";
            public static final String SOURCES_COMMENT = "Enter Source Names or Source Group Names here";
        }
    }

    /**
     * Conventions are mixed: nf_-prefixed profile fields, lower-case alert_message, source and
     * eventid, the leading-underscore _zl_timestamp, and upper-case DISPLAYNAME and HOSTNAME; Java
     * string equality is case sensitive, so keep each case as written.
     */
    public static class ZLFieldConstants {
        public static final String ALERT_PROFILE_NAME = "nf_name";
        public static final String ALERT_PROFILE_ID = "nf_id";
        public static final String ALERT_SEVERITY = "nf_severity";
        public static final String ALERT_TYPE = "nf_type";
        public static final String ALERT_TRANSLATION_NEEDED = "nf_resolve";
        public static final String ALERT_IN_TIME = "_zl_timestamp";
        public static final String MESSAGE = "alert_message";
        public static final String SOURCE="source";
        public static final String HOST_DISPLAY_NAME = "DISPLAYNAME";
        public static final String HOST = "HOSTNAME";
        public static final String EVENTID = "eventid";
        public static final String PROFILE_CREATED_USERID="profile_created_userid";
    }

    public static class AlertCriteriaConstants {

        public static class LogicalOperations {
            /**
             * AND is 111 and OR is 100; with the datatype codes 101 and 102 and the comparison
             * codes 1 to 16, no two codes in this class collide, so a code alone shows which group
             * it belongs to.
             */
            public static final int AND = 111;
            public static final int OR = 100;
        }

        public static class ComparisonOperations {
            /**
             * Sixteen consecutive codes from 1 to 16. Some negated forms sit right after their
             * positive form (EQUALS 1 and NOT_EQUALS 2, MATCHES 13 and NOT_MATCHES 14, ENDS 15 and
             * NOT_ENDS 16), but NOT_STARTS, NOT_CONTAINS and NOT_BETWEEN are 8, 9 and 10 against
             * 3, 4 and 5, so no fixed offset maps one to the other.
             */
            public static final int EQUALS = 1;
            public static final int NOT_EQUALS = 2;
            public static final int STARTS = 3;
            public static final int CONTAINS = 4;
            public static final int BETWEEN = 5;
            public static final int PARTIAL_EQUALS = 6;
            public static final int PARTIAL_CONTAINS = 7;
            public static final int NOT_STARTS = 8;
            public static final int NOT_CONTAINS = 9;
            public static final int NOT_BETWEEN = 10;
            public static final int LESS_THAN = 11;
            public static final int GREATER_THAN = 12;
            public static final int MATCHES = 13;
            public static final int NOT_MATCHES = 14;
            public static final int ENDS = 15;
            public static final int NOT_ENDS = 16;
        }

        public static class CriteriaDatatype {
            public static final int NUMBER_TYPE = 101;
            public static final int STRING_TYPE = 102;
        }

        public static class JSONCriteriaObjectConstants {
            /**
             * IS_ARRAY, ARRAY_LOGIC, ARRAY_CRITERIA and CONDITION hold the abbreviated strings
             * isArr, logic, crit and condi; JSON keys are case sensitive, so sameGroup, isArr and
             * matchAll must keep their capital letters.
             */
            public static final String IS_ARRAY = "isArr";
            public static final String ARRAY_LOGIC = "logic";
            public static final String ARRAY_CRITERIA = "crit";
            public static final String ARRAY_SAME_GROUP = "sameGroup";
            public static final String VALUE = "value";
            public static final String KEY = "key";
            public static final String CONDITION = "condi";
            public static final String TYPE = "type";
            public static final String MATCH_ALL = "matchAll";
        }
    }

    public enum ResolveAlertsConstants{
        /**
         * As enum constants, their ordinal() and compareTo follow declaration order, so inserting
         * a constant in the middle shifts the ordinals of those after it.
         */
        GET_ALERT,GET_MORE_DETAILS,ALERT_EXPORT
    }

    public static class TicketingToolConstants {
        /**
         * ALERT_PROFILE_LIST is just LIST, and ALERT_PROFILE_ID repeats the ColumnNameConstants
         * string.
         */
        public static final String INCIDENT_MANAGEMENT_CACHE = "INCIDENT_MANAGEMENT_CACHE";    // No I18N
        public static final String INCIDENT_SELECTED = "INCIDENT_SELECTED"; //No I18N
        public static final String SELECTED_SERVER = "SELECTED_SERVER"; //No I18N
        public static final String SERVER_STATUS = "SERVER_STATUS"; //No I18N
        public static final String SELECTED_LABEL = "SELECTED_LABEL"; //No I18N
        public static final String INCIDENT_TOOL = "INCIDENT_TOOL"; //No I18N
        public static final String NOTIFY_ALL = "NOTIFY_ALL"; //No I18N
        public static final String PROFILE_LIST = "PROFILE_LIST"; //No I18N
        public static final String SELECTED_PROFILE_LIST = "SELECTED_PROFILE_LIST"; //No I18N
        public static final String NOTIF_ID = "NOTIF_ID"; //No I18N
        public static final String NOTIF_NAME = "NOTIF_NAME"; //No I18N
        public static final String SEVERITY_ICON = "SEVERITY_ICON"; //No I18N
        public static final String CONFIG_ID = "CONFIG_ID"; //No I18N
        public static final String ALERT_PROFILE_LIST = "LIST"; //No I18N
        public static final String ALERT_PROFILE_ID = "ALERT_PROFILE_ID"; //No I18N

        public static class OperationConstants {
            /**
             * Each operation string equals its member name.
             */
            public static final String GET_CONFIGURATION = "GET_CONFIGURATION";
            public static final String GET_PROFILES = "GET_PROFILES";
            public static final String SAVE_PROFILES = "SAVE_PROFILES";
            public static final String REFRESH_NOTIFIERS = "REFRESH_NOTIFIERS";
        }

        public static class MacrosConstants {
            /**
             * Macro names are stored without delimiters; DEFAULT_FORMAT_MESSAGE_STRING shows
             * SOURCE and MESSAGE wrapped in percent signs.
             */
            public static final String MESSAGE = "MESSAGE";
            public static final String SOURCE = "SOURCE";
            public static final String EVENTID = "EVENTID";
            public static final String HOSTNAME = "HOSTNAME";
            public static final String SEVERITY = "SEVERITY";
            public static final String TIME = "TIME";
            public static final String ALERTNAME = "ALERTNAME";
            public static final String PASSWORD = "PASSWORD";

        }
    }
}
