package com.calvodex.itsf.onpremise;

import com.calvodex.itsf.common.factory.AS400Scan;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;

import java.util.logging.Logger;

/**
 * Starts a scan of an IBM AS/400 device (AS400_IMPL). Its logs are read by the JDK API log
 * collector, so the scan is a SCAN_NOW request queued for the collector of the device.
 */
public class AS400ScanImpl implements AS400Scan {

	private static final Logger LOGGER = Logger.getLogger(AS400ScanImpl.class.getName());

	@Override
	public void fetchTask(String dnsname, long deviceId) {
		// dnsname is used only in this log line.
		LOGGER.info("Scan requested for IBM AS/400 device " + dnsname);
		// Only the device id goes into the request; the Long is boxed from the primitive argument.
		LCUpdateHandler.handleUpdateRequest(Long.valueOf(deviceId), LCModifiedOperation.SCAN_NOW, LCModifiedCategory.DEVICE);
	}
}
