/*
 * Seven-digit status codes: 1001000 for a missing resource, and a block from 1002000 to 1002006
 * for profile import and export. Unlike CommonErrorCodes, this class inherits no codes.
 */
package com.calvodex.itsf.common.constants;

public class ITSFPredefinedStatusCodes {

	public static final int RESOURCE_MISSING = 1001000;
	public static final int CANNOT_EXPORT_CORRELATION_PROFILE = 1002000;
	public static final int CANNOT_EXPORT_DEFAULT_PROFILE = 1002001;
	public static final int CANNOT_EXPORT_DEFAULT_THREAT_PROFILE = 1002002;
	public static final int CANNOT_IMPORT_DUPLICATE_PROFILES = 1002003;
	public static final int CANNOT_IMPORT_INVALID_PROFILE_NAME = 1002004;
	public static final int CANNOT_IMPORT_INVALID_PROFILE = 1002005;
	public static final int IMPORT_EXPORT_ERROR = 1002006;

}
