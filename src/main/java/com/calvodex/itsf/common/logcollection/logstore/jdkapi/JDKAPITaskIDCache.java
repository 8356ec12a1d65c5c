/*
 * Looks up the task ID stored for a log format and wraps it in a JDKAPIInfo. The class keeps no
 * fields, so every getAPI call runs a fresh query against ELACommonJDKAPIInstanceInfo.
 */
package com.calvodex.itsf.common.logcollection.logstore.jdkapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.itsf.common.util.PersistenceHandler;

public final class JDKAPITaskIDCache {

	private JDKAPITaskIDCache() {
	}

	public static JDKAPIInfo getAPI(Long formatID) throws DataAccessException {
		JDKAPIInfo apiInfo = getNewAPIInfo(formatID);
		return apiInfo;
	}

	private static JDKAPIInfo getNewAPIInfo(Long formatID) throws DataAccessException {
		// An equality match on FORMAT_ID.
		Criteria criteria = new Criteria(Column.getColumn("ELACommonJDKAPIInstanceInfo", "FORMAT_ID"), formatID, QueryConstants.EQUAL);
		DataObject dobj = PersistenceHandler.getPersistence().get("ELACommonJDKAPIInstanceInfo", criteria);
		// Only the first matching row's TASK_ID is used; any further rows with the same FORMAT_ID
		// are ignored.
		return new JDKAPIInfo((Long) dobj.getFirstValue("ELACommonJDKAPIInstanceInfo", "TASK_ID"));
	}

}
