/*
 * Fallback log store handler, reached through a lazily created singleton. It fills a missing
 * collector with the default JDK collector ID and adds no store configuration of its own.
 */
package com.calvodex.itsf.common.logcollection.logstore.unknown;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logstore.BaseLogStoreImpl;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreInfo;

public class UnknownLogStoreHandler extends BaseLogStoreImpl {
	private static UnknownLogStoreHandler instance = null;

	private UnknownLogStoreHandler() {

	}

	public static synchronized UnknownLogStoreHandler getInstance() {
		if (instance == null) {
			instance = new UnknownLogStoreHandler();
		}
		return instance;
	}

	@Override
	public boolean validateCollectorID(LogStoreInfo info) throws BaseStatusCode {
		// Same default as the JDK API handler; the native collector is not used here.
		if(info.getLogCollectorID() == null) {
			info.setLogCollectorID(LCCommonDataProvider.getDefaultJDKCollectorID());
		}
		return true;
	}

	/**
	 * No log store config info needs to be included here.
	 */
	@Override
	public boolean includeConfigInfo(LogStoreInfo info) {
		return true;
	}
}
