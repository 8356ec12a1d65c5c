/*
 * Static facade that forwards each log collector update call to one LCUpdateBase implementation,
 * obtained once from ObjectFactory under the key LCUPDATE_IMPL when the class initializes.
 */
package com.calvodex.itsf.common.logcollection.logcollector.request;

import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedData;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;

public class LCUpdateHandler {

	private static final LCUpdateBase LCUPDATE_ADAPTER;

	static {
		LCUpdateBase lcUpdateBase = null;
		try {
			// If the lookup throws, the trace is printed and the adapter stays null, so each later
			// call here throws NullPointerException.
			lcUpdateBase = (LCUpdateBase) ObjectFactory.getInstance().getImpl("LCUPDATE_IMPL");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Assigning in finally gives the static final field exactly one value on both paths,
			// as Java requires.
			LCUPDATE_ADAPTER = lcUpdateBase;
		}
	}

	public static void handleUpdateRequest(final Long resId, final LCModifiedOperation operation,
			final LCModifiedCategory category) {
			LCUPDATE_ADAPTER.handleUpdateRequest(resId, operation, category);
	}
	
	public static void handleUpdateRequest(final Long[] resIds, final LCModifiedOperation operation,
			final LCModifiedCategory category) {
			LCUPDATE_ADAPTER.handleUpdateRequest(resIds, operation, category);
	}
	public static void handleUpdateRequest (final LCModifiedData modifiedData)
	{
		LCUPDATE_ADAPTER.handleUpdateRequest(modifiedData);
	}

	public static void startLCUpdatetask() {
		LCUPDATE_ADAPTER.startLCUpdatetask();
	}
	
	public static void triggerCollectorUpdateRequest(Long collectorId) {
		LCUPDATE_ADAPTER.triggerCollectorUpdateRequest(collectorId);
	}
}
