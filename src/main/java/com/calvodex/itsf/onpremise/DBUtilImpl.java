package com.calvodex.itsf.onpremise;

import com.adventnet.customview.CustomViewManager;
import com.calvodex.itsf.common.util.DBUtilBase;
import com.calvodex.itsf.common.util.RelationalAPIUtil;

/**
 * The DBUTIL_IMPL behind DBUtilHandler: the counts, queries and maximum of RelationalAPIUtil.
 */
public class DBUtilImpl extends RelationalAPIUtil implements DBUtilBase {

	@Override
	public CustomViewManager getCustomViewManager() {
		// Custom views are not supported; callers of getCustomViewManager always get
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
}
