package com.calvodex.itsf.common.logcollection.logcollector.request;

import com.calvodex.itsf.common.executors.processor.ProcessorPoolExecutor;
import com.calvodex.itsf.common.executors.processor.ProcessorPoolExecutorImpl;
import com.calvodex.itsf.common.executors.queue.CommonQueueImpl;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedData;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCUpdateProcessor;

/**
 * Requests are queued and consumed by one LCUpdateProcessor on a pool set up with size 1.
 */
public class LCUpdateRequestManager {

	private static LCUpdateRequestManager requestManager = null;

	private static CommonQueueImpl<LCModifiedData> updateHandlerQueue = new CommonQueueImpl<>();

	private static LCUpdateProcessor updateProcessor = new LCUpdateProcessor(updateHandlerQueue);

	private static ProcessorPoolExecutor executor = new ProcessorPoolExecutorImpl<>(updateProcessor, 1);

	/**
	 * To get the singleton instance of LCUpdateRequestManager
	 * 
	 * @return LCUpdateRequestManager
	 * @throws IllegalAccessException
	 */
	public static LCUpdateRequestManager getInstance() throws IllegalAccessException {
		// The null check is unsynchronised, so concurrent first calls could create two instances
		// and add a processor twice.
		if (requestManager == null) {
			requestManager = new LCUpdateRequestManager();
			// The processor is added only when the instance is first created, so queued data is
			// processed only after getInstance is called.
			executor.addProcessor();
		}
		return requestManager;
	}

	/***
	 * Builds the modified data for the requested resId and queues it
	 * 
	 * @param resId
	 * @param operation
	 * @param category
	 */
	public void handleUpdateRequest(Long resId, LCModifiedOperation operation, LCModifiedCategory category) {

		LCModifiedData modifiedData = new LCModifiedData(resId, category, operation);

		handleUpdateRequest(modifiedData);
	}

	/**
	 * Adds the modified data to the update queue
	 * 
	 * @param modifiedData
	 */
	public void handleUpdateRequest(LCModifiedData modifiedData) {
		// Failures to enqueue are printed and dropped, so the caller never learns the update was
		// lost.
		try {
			
			updateHandlerQueue.add(modifiedData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
