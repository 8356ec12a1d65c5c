/*
 * Integer status codes for common operations, declared on a subclass of PredefinedStatusCodes so
 * callers can reach these codes and the inherited ones through one class.
 */
package com.calvodex.itsf.common.constants;

import com.calvodex.ads.fw.common.response.PredefinedStatusCodes;

public class CommonErrorCodes extends PredefinedStatusCodes {

	/**
	 * Values are not in numeric order, and each one in this class is distinct, so check the full
	 * list, not just the nearby lines, before adding a code.
	 */
	public static final int IO_OPERATION_FAILED = 6663;
	/**
	 * Port-related codes take 7954 to 7957, plus 7961 and 7962.
	 */
	public static final int TOOMANY_PORTS = 7956;
	public static final int PORT_ALREADY_INUSE = 7954;
	public static final int DUPLICATE_PORT = 7957;
	public static final int INVALID_PORT = 7955;
	public static final int PORTNO_OPERATION = 7961;
	public static final int PORTPARTIAL_OPERATION = 7962;
	public static final int INVALID_DOMAIN = 6913;
	public static final int INVALID_WORKGROUP = 6916;
	public static final int CUSTOM_STATUS = 4097;

	public static final int DUPLICATE_DOMAIN=7681;
	public static final int CANNOT_DELETE_DOMAIN=7941;
	public static final int DISCOVERY_INPROGRESS=7682;
	public static final int DEVICE_NOT_FOUND=7940;
	public static final int DUPLICATE_ENTRY=7938;
	public static final int AGENT_NOT_INSTALLED=12311;
	public static final int FAILED=1;
	public static final int DEVICE_CATEGORY_ALREADY_CONFIGURED=16384;
	public static final int DEVICE_CATEGORY_UPDATE_NOT_ALLOWED=16385;
	public static final int PORT_NOTACCESSIBLE=9001;
	public static final int CANNOT_DELETE_USER_RESOURCEVIEW=7947;
	public static final int DEVICE_DNS_ERROR=7946;
	public static final int AGENT_DOWN=12313;
	public static final int APPLICATION_DEVICE_STATUS=9500;
	public static final int NETWORK_DEVICES_SCAN_FAILED=9504;
	public static final int DISABLED=10000;
	/**
	 * This code falls in the seven-digit range that ITSFPredefinedStatusCodes also uses, but it
	 * does not clash with that class's values 1001000 to 1002006.
	 */
	public static final int COLLECTOR_UPGRADE_FAILED=1003001;
	public static final int LOGSOURCE_TO_BE_CONFIGURED=6657;
	public static final int CONFIGURE_LOGFWD=6658;
	public static final int DUPLICATE_CLP_RULE_NAME=5203;
	public static final int CLP_PATTERN_MATCH_FAILED=5204;
	public static final int CLP_PATTERN_MATCH_TIMEOUT=5205;
}
