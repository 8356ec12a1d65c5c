/*
 * Cache limits for the index data adapter, read once from product parameters when the class loads.
 */
package com.calvodex.itsf.onpremise.table.constants;

import com.calvodex.ads.fw.util.CommonUtil;

public class ClientDataAdapterConstants {
	/**
	 * Defaults to two entries; a non-numeric parameter makes class loading fail.
	 */
	public static final long INDEX_ADAPTER_CACHE_COUNT = Long.parseLong(CommonUtil.getProductParamValue("INDEX_ADAPTER_CACHE_COUNT","2"));
	public static final long INDEX_ADAPTER_RETENTION_PERIOD = Long.parseLong(CommonUtil.getProductParamValue("INDEX_ADAPTER_RETENTION_PERIOD", "60000")); // 60 seconds, old entries will be removed automatically

}
