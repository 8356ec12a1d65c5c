/*
 * Snapshot of one technician view's dynamic access: a full access flag, the view id, the permitted
 * groups with their hosts, and the directly mapped devices. getRole builds it from a DataObject
 * holding the view tables, and RoleInfoCacheHandler keeps the results per user and view. Custom
 * serialization writes only the flag, the id and three id sets, and rebuilds the role holders from
 * those sets when the object is read back.
 */
package com.calvodex.itsf.common.delegation.info;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Set;

/**
 * This class holds the Dynamic role assigned to the technician.
 */

class DynamicResourceInfo implements Serializable{
	private boolean isFullAccess = false;
	private Long viewID = null;
	private GroupRoleInfo groupInfo = null;
	private DeviceRoleInfo deviceRoleInfo = null;

	/**
	 * getRole chooses the flag. The group and device holders are filled from the same DataObject,
	 * and the view id comes from the first view config row.
	 */
	private DynamicResourceInfo(DataObject dobj , boolean flag) throws DataAccessException{
		this.isFullAccess = flag;
		initChildContainer(dobj);
		setViewID((Long) dobj.getFirstValue("ELATechnicianViewConfig", "VIEW_ID"));
	}

	private void initChildContainer(DataObject dobj) throws DataAccessException{
		this.groupInfo = GroupRoleInfo.get(dobj);
		this.deviceRoleInfo = DeviceRoleInfo.get(dobj);
	}

	static DynamicResourceInfo getRole(DataObject dobj) throws DataAccessException {

		if (dobj.containsTable("ELATechnicianViewConfig")) {
			// Full access is granted when any view config row has IS_FULLACCESS true. If the
			// DataObject has no view config table, the method returns null.
			Criteria fullAccessCriteria = new Criteria(Column.getColumn("ELATechnicianViewConfig", "IS_FULLACCESS"), Boolean.TRUE, QueryConstants.EQUAL);
			Row row = dobj.getRow("ELATechnicianViewConfig", fullAccessCriteria);
			if (row != null) {
				return new DynamicResourceInfo(dobj, true);
			} else {
				return new DynamicResourceInfo(dobj, false);
			}
		}
		return null;
	}

	boolean isFullAccess() {
		return isFullAccess;
	}

	GroupRoleInfo getGroupInfo() {
		return groupInfo;
	}

	void setGroupInfo(GroupRoleInfo groupInfo) {
		this.groupInfo = groupInfo;
	}

	DeviceRoleInfo getDeviceRoleInfo() {
		return deviceRoleInfo;
	}

	void setDeviceRoleInfo(DeviceRoleInfo deviceRoleInfo) {
		this.deviceRoleInfo = deviceRoleInfo;
	}

	Long getViewID() {
		return viewID;
	}

	void setViewID(Long viewID) {
		this.viewID = viewID;
	}
	
	/**
	 * Order matters: readObject reads the flag, the id, the group ids, the group hosts and the
	 * view devices in exactly this sequence.
	 */
	private void writeObject(ObjectOutputStream outputStream) throws IOException{
		outputStream.writeBoolean(this.isFullAccess);
		outputStream.writeLong(this.viewID);
		
		outputStream.writeObject(this.getGroupInfo().getGroupID());
		outputStream.writeObject(this.getGroupInfo().getDeviceInfo().getDeviceID());
		outputStream.writeObject(this.getDeviceRoleInfo().getDeviceID());
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
		this.isFullAccess = inputStream.readBoolean();
		this.viewID = inputStream.readLong();
		// Java evaluates arguments left to right, so the first set read is the group ids and the
		// second is the group's device ids.
		this.groupInfo = GroupRoleInfo.get((Set<Long>) inputStream.readObject(), (Set<Long>) inputStream.readObject());
		this.deviceRoleInfo = DeviceRoleInfo.get((Set<Long>) inputStream.readObject());
	}

}
