package com.calvodex.itsf.onpremise;

import com.calvodex.itsf.common.factory.LCUploadBase;

/**
 * The LCUPLOAD_IMPL behind LCUploadHandler. No part of the program receives uploads from log
 * collectors or keeps a limit for them, and the one caller (ITSFLogCollectorUtil.createNewLogCollector)
 * is itself never called, so there is no limit to compute.
 */
public class LCUploadImpl implements LCUploadBase {

	@Override
	public void computeMaxUploadLimit() {
		throw new UnsupportedOperationException();
	}
}
