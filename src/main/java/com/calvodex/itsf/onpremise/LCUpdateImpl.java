package com.calvodex.itsf.onpremise;

import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateBase;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateRequestManager;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedData;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Log collector update requests (LCUPDATE_IMPL), queued through LCUpdateRequestManager, whose
 * processor stores each change for the collector of the device.
 */
public class LCUpdateImpl implements LCUpdateBase {

	private static final Logger LOGGER = Logger.getLogger(LCUpdateImpl.class.getName());

	@Override
	public void handleUpdateRequest(Long resId, LCModifiedOperation operation, LCModifiedCategory category) {
		handleUpdateRequest(new LCModifiedData(resId, category, operation));
	}

	@Override
	public void handleUpdateRequest(Long[] resIds, LCModifiedOperation operation, LCModifiedCategory category) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void handleUpdateRequest(LCModifiedData data) {
		try {
			LCUpdateRequestManager.getInstance().handleUpdateRequest(data);
		}
		catch (IllegalAccessException e) {
			LOGGER.log(Level.SEVERE, "The log collector update processor could not start", e);
		}
	}

	/**
	 * Starts the processor that drains the update queue.
	 */
	@Override
	public void startLCUpdatetask() {
		try {
			LCUpdateRequestManager.getInstance();
		}
		catch (IllegalAccessException e) {
			LOGGER.log(Level.SEVERE, "The log collector update processor could not start", e);
		}
	}

	/**
	 * A quick sync would tell the collector to fetch its pending changes now, but the program has no
	 * way to reach a collector: collectors fetch their changes themselves.
	 */
	@Override
	public void triggerCollectorUpdateRequest(Long collectorId) {
		throw new UnsupportedOperationException("No channel to a log collector");
	}
}
