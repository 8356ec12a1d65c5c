package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.search.DeviceTextAdapter;
import com.calvodex.itsf.common.settings.customparser.util.ClpUtils;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.calvodex.itsf.common.util.UtilHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Names of hosts and host groups for the log search (DEVICE_TEXT_IMPL).
 */
public class DeviceTextAdapterImpl implements DeviceTextAdapter {

	/**
	 * The display names of the selected hosts, then the names of the selected groups, joined with
	 * ", " (for example "web01, db01, WindowsGroup"); ids that no longer exist are left out.
	 */
	@Override
	public String getDeviceText(List<Long> hostList, List<Long> groupList) throws JSONException, DataAccessException {
		// Either list may be null or empty; that side then adds nothing, so two empty lists give
		// "".
		List<String> names = new ArrayList<>();
		if (hostList != null && !hostList.isEmpty()) {
			names.addAll(getNames("Hosts", "HOST_ID", "DISPLAY_NAME", hostList));
		}
		if (groupList != null && !groupList.isEmpty()) {
			names.addAll(getNames("HostGroup", "ID", "NAME", groupList));
		}
		return String.join(", ", names);
	}

	/**
	 * One IN query per table, so a list of any length costs a single read; the id column is read
	 * as Long and the name as String.
	 */
	private static List<String> getNames(String table, String idColumn, String nameColumn, List<Long> ids) throws DataAccessException {
		Criteria criteria = new Criteria(Column.getColumn(table, idColumn), ids.toArray(new Long[ids.size()]), QueryConstants.IN);
		DataObject dobj = PersistenceHandler.getPersistence().get(table, criteria);
		Map<Long, String> byId = new HashMap<>();
		Iterator<?> itr = dobj.getRows(table);
		while (itr.hasNext()) {
			Row row = (Row) itr.next();
			byId.put((Long) row.get(idColumn), (String) row.get(nameColumn));
		}
		// The names keep the order of the ids.
		List<String> names = new ArrayList<>();
		// Duplicate ids repeat the name; ids with no row or with a null name are skipped.
		for (Long id : ids) {
			if (byId.get(id) != null) {
				names.add(byId.get(id));
			}
		}
		return names;
	}

	/**
	 * Every host of the program: the log search shows all of them, as the administrator sees them.
	 */
	@Override
	public HashMap<Long, String> getHostIdToDisplayNameMap() throws Exception {
		UserAccessResource access = UserAccessResource.getUserAccessResource(UtilHandler.getDefaultAdminUserID());
		HashMap<Long, String> result = new HashMap<>();
		for (Map.Entry<String, String> entry : ClpUtils.getHostIdToDisplayNameMap(access).entrySet()) {
			// Keys come as strings and are parsed here; a key that is not a number throws
			// NumberFormatException.
			result.put(Long.valueOf(entry.getKey()), entry.getValue());
		}
		return result;
	}
}
