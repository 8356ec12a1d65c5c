/*
 * String keys that name implementation slots, one per feature area. Each value is distinct and
 * equals its constant's name with the trailing _CLASS removed, except
 * EXTENDEDGROUPACTION_IMPL_CLASS, whose value keeps the suffix. Code that builds or matches keys
 * as text must therefore use the exact value shown. The constants hold only names; nothing here
 * loads or checks a class.
 */
package com.calvodex.itsf.common.constants;

public class ImplConstants {

	/**
	 * General Impl's
	 */
	public static final String SCHEDULE_IMPL_CLASS = "SCHEDULE_IMPL";
	                                                       
	/**
	 * Discovery Impl
	 */
	public static final String DISCOVERY_IMPL_CLASS = "DISCOVERY_IMPL";
	
	/**
	 * LCUpdate Impl
	 */
	public static final String LCUPDATE_IMPL_CLASS = "LCUPDATE_IMPL";
	
	/**
	 * Monitor Impl
	 */
	public static final String MONITOR_IMPL_CLASS = "MONITOR_IMPL";
	
	/**
	 * PostActions Impl
	 */
	public static final String POSTACTIONS_IMPL_CLASS = "POSTACTIONS_IMPL";
	
	/**
     * HostDB Impl
     */
	public static final String HOSTDB_IMPL_CLASS = "HOSTDB_IMPL";
	
	/**
	 * AS400 Impl
	 */
	public static final String AS400_IMPL_CLASS = "AS400_IMPL";
	/**
	 * LCUpload Impl
	 */
	public static final String LCUPLOAD_IMPL_CLASS = "LCUPLOAD_IMPL";
	
	/**
	 * Audit Impl
	 */
	public static final String AUDIT_IMPL_CLASS = "AUDIT_IMPL";
	
	/**
	 * FIM Impl
	 */
	
	public static final String FIM_IMPL_CLASS = "FIM_IMPL";
	

	/**
	 * DBProv Impl
	 */
	
	public static final String DBPROV_IMPL_CLASS = "DBPROV_IMPL";
	
	/**
	 * Util Impl
	 */
	
	public static final String UTIL_IMPL_CLASS = "UTIL_IMPL";
	
	/**
	 * ProductBundle Impl
	 */
	
	public static final String PRODUCTBUNDLE_IMPL_CLASS = "PRODUCTBUNDLE_IMPL";
	
	/**
	 * DBUtil Impl
	 */
	public static final String DBUTIL_IMPL_CLASS = "DBUTIL_IMPL";
	
	/**
	 * Inherited Host Impl 
	 */
	public static final String INHERITEDHOST_IMPL_CLASS = "INHERITEDHOST_IMPL";
	
	/**
     * Log Formats Handler
     */
	public static final String LOGFORMATS_IMPL_CLASS = "LOGFORMATS_IMPL";
	
	/**
	 * Credential Impl
	 */
	public static final String CREDENTIAL_IMPL_CLASS = "CREDENTIAL_IMPL";
	
	/**
	 * Device Category Impl
	 */
	public static final String DEVCATEGORY_IMPL_CLASS = "DEVCATEGORY_IMPL";
	
	/**
	 * Network Appliances Monitor interface Implementation
	 */
	public static final String NETWORKAPI_IMPL_N1_CLASS = "NETWORKAPI_IMPL_N1";
	/**
	 * N2 to N7 continue the numbered series started by NETWORKAPI_IMPL_N1_CLASS, and each value is
	 * again the constant name without _CLASS. A new slot should follow the same pattern and keep
	 * its value unique.
	 */
	public static final String NETWORKAPI_IMPL_N2_CLASS = "NETWORKAPI_IMPL_N2";
	public static final String NETWORKAPI_IMPL_N3_CLASS = "NETWORKAPI_IMPL_N3";
	public static final String NETWORKAPI_IMPL_N4_CLASS = "NETWORKAPI_IMPL_N4";
	public static final String NETWORKAPI_IMPL_N5_CLASS = "NETWORKAPI_IMPL_N5";
	public static final String NETWORKAPI_IMPL_N6_CLASS = "NETWORKAPI_IMPL_N6";
	public static final String NETWORKAPI_IMPL_N7_CLASS = "NETWORKAPI_IMPL_N7";
	
	/**
	 * H1 and G1 follow the same naming rule as the numbered series but sit outside it, so
	 * iterating over the numbers N1 to N7 alone skips them.
	 */
	public static final String NETWORKAPI_IMPL_H1_CLASS = "NETWORKAPI_IMPL_H1";
	public static final String NETWORKAPI_IMPL_G1_CLASS = "NETWORKAPI_IMPL_G1";
	
	/**
	 * Extended Group Action Util
	 */
	public static final String EXTENDEDGROUPACTION_IMPL_CLASS = "EXTENDEDGROUPACTION_IMPL_CLASS";
	
	
	

}
