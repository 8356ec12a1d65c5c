package com.calvodex.itsf.onpremise;

import com.calvodex.itsf.common.factory.LCUploadBase;

/**
 * The LCUPLOAD_IMPL behind LCUploadHandler, which ITSFLogCollectorUtil.createNewLogCollector calls
 * after each new collector. No part of the program receives uploads from log collectors or reads
 * an upload limit, so there is no limit to recompute and a new collector changes nothing here.
 */
public class LCUploadImpl implements LCUploadBase {

	/**
	 * Has no effect, however often it is called.
	 */
	@Override
	public void computeMaxUploadLimit() {
	}
}
