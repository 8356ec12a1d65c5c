/*
 * Holds the group ids that a technician's view permits, together with a DeviceRoleInfo for host
 * ids, and checks requests against the groups through the inherited isValid methods and a
 * JSONArray variant. Instances built from a DataObject read group ids from ELAViewGroupMapping and
 * host ids from HostGroupMapping. Instances built from two sets are used when DynamicResourceInfo
 * is deserialized.
 */
package com.calvodex.itsf.common.delegation.info;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class holds the Group based role assigned to the technician.
 */

public class GroupRoleInfo extends BaseRoleValidatorImpl<Long>{

	/**
	 * Set by every constructor. It holds no ids when the DataObject lacks the group mapping table.
	 */
	private DeviceRoleInfo deviceInfo = null;

	private GroupRoleInfo() throws DataAccessException{

		setGroupID(ImmutableSet.<Long> of());
		this.deviceInfo = DeviceRoleInfo.getFromGroupList();

	}

	private GroupRoleInfo(Set<Long> groupInfo, Set<Long> devicesInfo){
		setGroupID(groupInfo);
		this.deviceInfo = DeviceRoleInfo.getFromGroupList(devicesInfo);
	}

	private GroupRoleInfo(DataObject dobj) throws DataAccessException {
		initGroupContainer(dobj);
		initChildContainers(dobj);
	}

	/**
	 * Without the ELAViewGroupMapping table the role is empty, with no groups and no devices, so
	 * any request that names an id fails.
	 */
	static GroupRoleInfo get(DataObject dobj) throws DataAccessException {
		if(dobj.containsTable("ELAViewGroupMapping")) {
			return new GroupRoleInfo(dobj);
		} 
		return new GroupRoleInfo();
	}

	static GroupRoleInfo get(Set<Long> groupIds, Set<Long> deviceInfo) {
		return new GroupRoleInfo(groupIds, deviceInfo);
	}

	private void initChildContainers(DataObject dobj) throws DataAccessException{
        this.deviceInfo = DeviceRoleInfo.getFromGroupList(dobj);
	}

	private void initGroupContainer(DataObject dobj) throws DataAccessException {

		Set<Long> tempSet = new HashSet<Long>();
		Iterator<?> itr = dobj.getRows("ELAViewGroupMapping");
		while (itr.hasNext()) {
			tempSet.add((Long)((Row) itr.next()).get("GROUP_ID"));
		}
		setGroupID(ImmutableSet.copyOf(tempSet));
	}


	public DeviceRoleInfo getDeviceInfo() {
		return this.deviceInfo;
	}

	public Set<Long> getGroupID() {
		return dataSet;
	}

	private void setGroupID(Set<Long> groupID) {
		this.dataSet = groupID;
	}

	/**
	 * This method Validates the requested array of data with the role permission.
	 * This is used generally with the data passed directly from the client.
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	public boolean isValid(JSONArray data) throws JSONException {
		// Same rule as the device check: for groups {3} and a request [3, 4], the result is false,
		// and an empty array passes.
		for (int index = 0; index < data.length(); index++) {
			if(!dataSet.contains(data.getLong(index))) {
				return false;
			}
		}
		return true;
	}
}
