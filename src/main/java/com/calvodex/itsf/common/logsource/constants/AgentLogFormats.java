package com.calvodex.itsf.common.logsource.constants;

import com.adventnet.persistence.DataAccessException;
import com.calvodex.itsf.common.importlog.datasource.ITSFFormatUtil;

/*
 *  Description: Looks up the ID of an agent log format by its name; returns -1 on lookup failure
 *
 */

public class AgentLogFormats {
	/**
	 * Returns -1 only when the lookup throws DataAccessException; any other result, including
	 * null, is passed through unchanged.
	 */
	public static Long getFormatId(String log_format){
		try {
			return ITSFFormatUtil.getReportID(log_format);
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return -1L;
	}

}
