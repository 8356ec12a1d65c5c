/*
 * Narrows and forwards technician group assignments. checkOtherTechnicianAndgetValidgroups reads
 * system-generated view rows and their group mappings from a DataObject the caller already loaded.
 * For each view whose whole group set is still in the request, it drops that set from the
 * requested IDs. The two handle methods pass group IDs on to DynamicResourceHandler, and the add
 * path runs only for users without full data access.
 */
package com.calvodex.itsf.common.config.technician;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.delegation.config.DynamicResourceHandler;
import com.calvodex.itsf.common.delegation.info.RoleInfoUtil;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class ITSFTechnicianUtil {
	public static final long MANAGEDSERVER_INITIAL_CRUNCHER = 1000000000l;

	public static Long[] checkOtherTechnicianAndgetValidgroups(DataObject existingResource, Long... requestedGrp)
			throws DataAccessException {
		// Copied into a LinkedList because the list from Arrays.asList has a fixed size, and the
		// removeAll call below would throw on it.
		List<Long> requestedList = new LinkedList<Long>(Arrays.asList(requestedGrp));
		// 0 is the equality comparator
		Criteria criteria = new Criteria(Column.getColumn("ELATechnicianViewConfig", "IS_SYSTEMGENERATED"), true,
				QueryConstants.EQUAL);
		Iterator itr = existingResource.getRows("ELATechnicianViewConfig", criteria);
		while (itr.hasNext()) {
			Row row = (Row) itr.next();
			Criteria viewIDCriteria = new Criteria(Column.getColumn("ELAViewGroupMapping", "VIEW_ID"),
					row.get("VIEW_ID"), QueryConstants.EQUAL);
			Iterator group = existingResource.getRows("ELAViewGroupMapping", viewIDCriteria);
			int totalHitcount = 0;
			List<Long> configuredGroup = new ArrayList<Long>();
			while (group.hasNext()) {
				Long groupID = (Long) ((Row) group.next()).get("GROUP_ID");
				if (requestedList.contains(groupID)) {
					totalHitcount++;
				}
				configuredGroup.add(groupID);
			}
			// Groups are removed only when every group mapped to the view is still in the request:
			// request [1,2,3] with view {1,2} leaves [3], while view {2,4} leaves the request
			// unchanged. A view with no mappings passes the check trivially but removes nothing.
			if (totalHitcount == configuredGroup.size()) {
				requestedList.removeAll(configuredGroup);
			}
		}
		return requestedList.toArray(new Long[requestedList.size()]);
	}

	public static void handleNewGroupUpdateFromGrpMgmnt(UserAccessResource access, Long... groupID)
			throws DataAccessException, JSONException, BaseStatusCode {
		if (!access.checkItHasFullDataAccess()) {
			// The user's mapping for the default view is loaded here, and the new IDs go in as the
			// second argument with null as the third. handleDeleteGroupFromGroupMgmnt uses the
			// opposite positions.
			DataObject dobj = RoleInfoUtil.getTechnicianGroupMapping(access.getUserID(), RoleInfoUtil.DEFAULT_VIEW_ID);
			DynamicResourceHandler.handleAddorDeleteGroupID(dobj, groupID, null);
		}
	}

	public static void handleDeleteGroupFromGroupMgmnt(DataObject dobj, Long... groupID)
			throws DataAccessException, JSONException, BaseStatusCode {
		DynamicResourceHandler.handleAddorDeleteGroupID(dobj, null, groupID);
	}

}
