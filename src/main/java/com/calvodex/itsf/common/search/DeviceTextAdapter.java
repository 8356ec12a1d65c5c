/*
 * Declares building a device text from lists of host and group ids, and a map from host id to
 * display name.
 */
package com.calvodex.itsf.common.search;

import com.adventnet.persistence.DataAccessException;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public interface DeviceTextAdapter {

	public String getDeviceText(List<Long> hostList, List<Long> groupList) throws JSONException, DataAccessException;

	public HashMap<Long, String> getHostIdToDisplayNameMap() throws Exception;
}
