/*
 * Holds the fields parsed from a device-group request: name, description, the selected device IDs,
 * and either one group ID or several. The two factory methods read the JSON keys; an absent or
 * JSON-null key becomes a null field. AddOrUpdateDeviceGroup reads these fields to choose its
 * path, for example single versus bulk delete, and it writes the generated ID back through
 * setGroupID.
 */
package com.calvodex.itsf.common.logsource.device.group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceGroupProperties {
	private String	groupName			= null;
	private String	groupDescription	= null;
	private JSONArray	selectedDeviceIds	= null;
	private Long	groupID				= null;
	private Long[] groupIDs = null;

	public static DeviceGroupProperties getDeviceDetails(JSONObject reqJsonObject) throws JSONException {
		DeviceGroupProperties deviceGroup = new DeviceGroupProperties();
		deviceGroup.setGroupDescription(reqJsonObject.isNull("GROUP_DESCRIPTION") ? null : reqJsonObject.getString("GROUP_DESCRIPTION"));
		// GROUP_ID may be an array, giving groupIDs for a bulk delete, or a single value, giving
		// groupID. A missing key leaves both fields null.
		Object grpId = (reqJsonObject.isNull("GROUP_ID")) ? null : reqJsonObject.get("GROUP_ID");
		if (grpId != null) {
			if (grpId instanceof JSONArray) {
				deviceGroup.setGroupIDs(reqJsonObject.getJSONArray("GROUP_ID"));
			} else if (grpId instanceof Long) {
				deviceGroup.setGroupID((Long) grpId);
			} else {
				// Values such as an Integer 5 or the string "5" are parsed through toString to 5L.
				// Text that is not numeric throws NumberFormatException.
				deviceGroup.setGroupID(Long.parseLong(grpId.toString()));
			}
		}
		deviceGroup.setGroupName(reqJsonObject.isNull("GROUP_NAME") ? null : reqJsonObject.getString("GROUP_NAME"));
		deviceGroup.setSelectedDeviceIds(reqJsonObject.isNull("DEVICE_ID") ? null : reqJsonObject.getJSONArray("DEVICE_ID"));
		return deviceGroup;
	}

	/**
	 * Used for updates: the group ID comes from the caller, and any GROUP_ID in the request body
	 * is ignored.
	 */
	public static DeviceGroupProperties getDeviceDetails(long groupID, JSONObject reqJsonObject) throws JSONException {
		DeviceGroupProperties deviceGroup = new DeviceGroupProperties();
		deviceGroup.setGroupDescription(reqJsonObject.isNull("GROUP_DESCRIPTION") ? null : reqJsonObject.getString("GROUP_DESCRIPTION"));

		deviceGroup.setGroupID(groupID);
		deviceGroup.setGroupName(reqJsonObject.isNull("GROUP_NAME") ? null : reqJsonObject.getString("GROUP_NAME"));
		deviceGroup.setSelectedDeviceIds(reqJsonObject.isNull("DEVICE_ID") ? null : reqJsonObject.getJSONArray("DEVICE_ID"));
		return deviceGroup;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupDescription() {
		return groupDescription;
	}

	public void setGroupDescription(String groupDescription) {
		this.groupDescription = groupDescription;
	}

	public JSONArray getSelectedDeviceIds() {
		return selectedDeviceIds;
	}

	public void setSelectedDeviceIds(JSONArray selectedDeviceIds) {
		this.selectedDeviceIds = selectedDeviceIds;
	}

	public Long getGroupID() {
		return groupID;
	}

	public void setGroupID(Long groupID) {
		this.groupID = groupID;
	}

	public Long[] getGroupIDs() {
		return groupIDs;
	}

	public void setGroupIDs(JSONArray groupIDs) throws JSONException {
		// A null or empty array leaves groupIDs null. A bulk delete sent with an empty array
		// therefore falls through to the single-ID check, and because groupID is also null it is
		// refused with 7427.
		if (groupIDs != null && groupIDs.length() > 0) {
			this.groupIDs = new Long[groupIDs.length()];
			for (int i = 0; i < groupIDs.length(); ++i) {
				this.groupIDs[i] = groupIDs.getLong(i);
			}
		}
	}

}
