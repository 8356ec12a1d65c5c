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
		// LCModifiedData takes category before operation, the reverse of this method's parameters.
		handleUpdateRequest(new LCModifiedData(resId, category, operation));
	}

	@Override
	public void handleUpdateRequest(Long[] resIds, LCModifiedOperation operation, LCModifiedCategory category) {
		// Each id is queued on its own. A processor that cannot start is logged once per id and
		// the loop goes on.
		for (Long resId : resIds) {
			handleUpdateRequest(resId, operation, category);
		}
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
			// Obtaining the instance is what starts the processor; the instance itself is not
			// kept.
			LCUpdateRequestManager.getInstance();
		}
		catch (IllegalAccessException e) {
			LOGGER.log(Level.SEVERE, "The log collector update processor could not start", e);
		}
	}

	/**
	 * Stand-in for the push that tells a log collector agent to fetch its pending changes now: the
	 * agent is a separate program, so the request is only logged, and the changes stay queued for the
	 * agent's next LCUpdateProcessor.getSyncData pull.
	 */
	@Override
	public void triggerCollectorUpdateRequest(Long collectorId) {
		// {0} is filled in with collectorId by the logger's message formatting.
		LOGGER.log(Level.INFO, "Quick sync requested for log collector {0}", collectorId);
	}
}
