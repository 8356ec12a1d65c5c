/*
 * Creates, edits and deletes device groups, which are HostGroup rows, and keeps each device's
 * single HostGroupMapping row pointing at the right group. Each public entry point parses the
 * request into a DeviceGroupProperties, checks permissions or name clashes, and writes the group
 * row. It then reassigns devices: selected devices are pulled in from other groups, and devices
 * that drop out go to the default group. Last come post-actions for technician access, delegation
 * history and correlation reporting. Post-action failures are printed and swallowed, so they never
 * change the returned value.
 */
package com.calvodex.itsf.common.logsource.device.group;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.alert.handler.AlertProfileDBHandler;
import com.calvodex.itsf.common.config.technician.ITSFTechnicianUtil;
import com.calvodex.itsf.common.constants.CommonErrorCodes;
import com.calvodex.itsf.common.database.actions.DataBaseReqestProcessor;
import com.calvodex.itsf.common.delegation.info.RoleInfoUtil;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOrUpdateDeviceGroup {
	/**
	 * Returns true when at least one HostGroup row already has this name, so a true result means
	 * the name is taken.
	 */
	public static boolean checkAvailability(String groupName) {
		Criteria criteria = new Criteria(Column.getColumn("HostGroup", "NAME"), groupName, QueryConstants.EQUAL, false);
		return DBUtilHandler.getCountInt("HostGroup", criteria) > 0;
	}

	/**
	 * Same name lookup, but rows whose ID is in skipList are ignored; a group can therefore keep
	 * its own name without counting as a clash.
	 */
	public static boolean checkAvailability(String groupName, JSONArray skipList) throws JSONException {
		Long[] list = jsonArrayToLongarray(skipList);
		Criteria criteria = new Criteria(Column.getColumn("HostGroup", "NAME"), groupName, QueryConstants.EQUAL, false);
		criteria = criteria.and(new Criteria(Column.getColumn("HostGroup", "ID"), list, QueryConstants.NOT_IN));
		return DBUtilHandler.getCountInt("HostGroup", criteria) > 0;
	}

	/**
	 * Refuses a name that already exists with DUPLICATE_ENTRY; otherwise it delegates to the
	 * overload that does the insert.
	 */
	public static boolean addNewGroup(UserAccessResource userResource, JSONObject reqJsonObject) throws Exception {
		DeviceGroupProperties deviceGroup = DeviceGroupProperties.getDeviceDetails(reqJsonObject);
		if (!checkAvailability(deviceGroup.getGroupName())) {
			return addNewGroup(userResource, deviceGroup);
		}
		throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.DUPLICATE_ENTRY);
	}

	public static boolean addNewGroup(UserAccessResource userResource, DeviceGroupProperties deviceGroup, boolean... flag) throws Exception {
		DataObject dobj = PersistenceHandler.getPersistence().constructDataObject();
		Row groupRow = new Row("HostGroup");
		groupRow.set("NAME", deviceGroup.getGroupName());
		groupRow.set("DESCRIPTION", deviceGroup.getGroupDescription());
		dobj.addRow(groupRow);
		// Persisting the new row returns a DataObject that carries the generated ID, which the
		// next line reads back into deviceGroup.
		dobj = PersistenceHandler.getPersistence().update(dobj);
		deviceGroup.setGroupID((Long) dobj.getFirstValue("HostGroup", "ID"));
		JSONArray deviceID = deviceGroup.getSelectedDeviceIds();
		// With no DEVICE_ID in the request, the empty group is kept and the call returns before
		// any device move or post-action runs.
		if (deviceID == null)
			return true;

		Long[] deviceList = jsonArrayToLongarray(deviceID);
		DataObject existingMapping = DeviceGroupUtil.getGroupMappingDO(deviceGroup.getGroupID(), deviceList);
		// The move runs first, because its result is passed as the update status; the add
		// post-actions always return true.
		return handleAddPostActions(existingMapping, deviceGroup, "Add", moveFromOtherGroups(existingMapping, deviceGroup), userResource);
	}

	/**
	 * Throws status code 7426 when the group may not be updated; otherwise it returns true,
	 * because every path ends in an early true or in handleUpdatePostActions.
	 */
	public static boolean updateGroup(long groupID, JSONObject reqJsonObject) throws Exception {
		DeviceGroupProperties deviceGroup = DeviceGroupProperties.getDeviceDetails(groupID, reqJsonObject);
		boolean status = false;
		if (DeviceGroupUtil.checkIsAllowedUpdateAction(groupID)) {
			// When a name change is not allowed, only the description is written and the stored
			// name is kept.
			if (!DeviceGroupUtil.checkIsAllowedNameChangeAction(groupID))
				status = updateGroupDetails(deviceGroup, false);
			else
				status = updateGroupDetails(deviceGroup, true);

			JSONArray deviceID = deviceGroup.getSelectedDeviceIds();
			// Leaving out DEVICE_ID keeps current membership and returns true even if the detail
			// update reported false.
			if (deviceID == null)
				return true;

			Long[] deviceList = jsonArrayToLongarray(deviceID);
			DataObject existingMapping = DeviceGroupUtil.getGroupMappingDO(deviceGroup.getGroupID(), deviceList);
			status &= moveFromOtherGroups(existingMapping, deviceGroup);
			// With removeIFNotin set to the selection, devices of this group that were not
			// selected go to the default group. Example: the group holds 1, 2 and 3 and the
			// selection is 2 and 4, so 4 is moved in and 1 and 3 are moved out.
			status &= removeFromExistingGroups(existingMapping, deviceList, null, deviceGroup.getGroupID());
			return handleUpdatePostActions(existingMapping, deviceGroup, "Edit", status);
		}
		throw BaseStatusCode.getBaseStatusCode(7426);
	}

	/**
	 * Takes one of two paths: a GROUP_ID array deletes several groups, while a single GROUP_ID
	 * deletes one group. A request with neither throws 7427.
	 */
	public static boolean deleteGroup(UserAccessResource userResource, JSONObject reqJsonObject, ResponseBuilder responseBuilder, Locale locale) throws Exception {
		DeviceGroupProperties deviceGroup = DeviceGroupProperties.getDeviceDetails(reqJsonObject);
		DataObject existingMapping = null;
		boolean status = false;
		Long[] processedIDs = null;
		// The technician-to-group access mapping is loaded before any deletion, so the
		// post-actions can still see access entries for the groups being removed.
		DataObject existingResource = RoleInfoUtil.getTechnicianCustomAccessGroupMapping();
		if (deviceGroup.getGroupIDs() != null) {
			Long[] requestedGrp = deviceGroup.getGroupIDs();
			if (!DeviceGroupUtil.checkIsAllowedDeleteAction(userResource, requestedGrp))
				throw BaseStatusCode.getBaseStatusCode(7426);

			// Requested groups that other technicians still use are filtered out. If every
			// requested group is filtered out, the delete is refused.
			Long[] allowedList = ITSFTechnicianUtil.checkOtherTechnicianAndgetValidgroups(existingResource, requestedGrp);
			if (allowedList.length == 0)
				throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CANNOT_DELETE_USER_RESOURCEVIEW);
			// A partial delete still goes ahead, and the response status reports how many groups
			// were skipped. Example: 3 groups requested and 2 allowed gives GROUPSELIMINATED 1.
			if (allowedList.length < requestedGrp.length) {
				JSONObject json = new JSONObject();
				json.put("GROUPSELIMINATED", requestedGrp.length - allowedList.length);
				BaseStatusCode code = BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CANNOT_DELETE_USER_RESOURCEVIEW).resolveDisplayText(locale);
				json.put("DISPLAYTEXT", code.getDisplayText());
				json.put("STATUS_CODE", code.getStatusCode());
				responseBuilder.setStatus(json);
			}
			// Mappings are loaded for every requested group, but removeFromExistingGroups limits
			// the moves to rows whose group is in allowedList.
			existingMapping = DeviceGroupUtil.getGroupMappingDO(requestedGrp);
			Long[] deviceIDs = DeviceGroupUtil.collectDeviceIDList(existingMapping);
			// Devices are released only from the allowed groups, and only allowedList rows are
			// deleted.
			status = removeFromExistingGroups(existingMapping, null, deviceIDs, allowedList);
			if (status) {
				// Group rows are deleted only after their devices were moved to the default group,
				// so no mapping is left pointing at a deleted group.
				Criteria group = new Criteria(Column.getColumn("HostGroup", "ID"), allowedList, QueryConstants.IN);
				status = ITSFDBUtil.deleteExistingRows("HostGroup", group);
				if (status)
					AlertProfileDBHandler.getInstance().deleteAlertSourceGroups(allowedList, "HostGroup");
			}
			// Only this path sets processedIDs. In the single-group path it stays null, so the
			// delete post-actions fall back to deviceGroup's own ID.
			processedIDs = allowedList;
		} else if (deviceGroup.getGroupID() != null) {

			if (DeviceGroupUtil.checkIsAllowedDeleteAction(userResource, deviceGroup.getGroupID())) {
				// In this path allowedList only decides whether the delete may go ahead; the
				// removal itself uses deviceGroup's ID.
				Long[] allowedList = ITSFTechnicianUtil.checkOtherTechnicianAndgetValidgroups(existingResource, deviceGroup.getGroupID());
				if (allowedList.length == 0)
					throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CANNOT_DELETE_USER_RESOURCEVIEW);

				existingMapping = DeviceGroupUtil.getGroupMappingDO(deviceGroup.getGroupID());
				Long[] deviceIDs = DeviceGroupUtil.collectDeviceIDList(existingMapping);
				status = removeFromExistingGroups(existingMapping, null, deviceIDs, deviceGroup.getGroupID());
				if (status) {
					Criteria group = new Criteria(Column.getColumn("HostGroup", "ID"), deviceGroup.getGroupID(), QueryConstants.EQUAL);
					status = ITSFDBUtil.deleteExistingRows("HostGroup", group);
				}
			} else {
				throw BaseStatusCode.getBaseStatusCode(7426);
			}
		} else {
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		return handleDeletePostActions(existingMapping, existingResource, deviceGroup, "Delete", status, userResource, processedIDs);
	}

	/**
	 * Grants the creator access to the new group and then runs the shared update actions and
	 * correlation reports; exceptions are printed, and the method always returns true.
	 */
	private static boolean handleAddPostActions(DataObject existingMapping, DeviceGroupProperties deviceGroup, String mode, boolean updateStatus,
			UserAccessResource userResource) {
		try {
			ITSFTechnicianUtil.handleNewGroupUpdateFromGrpMgmnt(userResource, deviceGroup.getGroupID());
			handleUpdatePostActions(existingMapping, deviceGroup, mode, updateStatus);
			ExtendedGroupAction.handleCorrelationReports(deviceGroup, mode);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return true;
	}

	private static boolean handleDeletePostActions(DataObject existingMapping, DataObject exRe, DeviceGroupProperties deviceGroup, String mode, boolean status,
			UserAccessResource userResource, Long... customgroupID) {
		try {
			// A null varargs array comes from the single-group delete path, where the group ID is
			// taken from deviceGroup instead.
			if (customgroupID != null)
				ITSFTechnicianUtil.handleDeleteGroupFromGroupMgmnt(exRe, customgroupID);
			else
				ITSFTechnicianUtil.handleDeleteGroupFromGroupMgmnt(exRe, deviceGroup.getGroupID());
			handleUpdatePostActions(existingMapping, deviceGroup, mode, status, customgroupID);
			ExtendedGroupAction.handleCorrelationReports(deviceGroup, mode, customgroupID);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return true;
	}

	/**
	 * Group IDs are taken from the mapping loaded before the moves, so the correlation report
	 * refers to the groups the devices belonged to beforehand.
	 */
	private static boolean handleUpdatePostActions(DataObject existingMapping, DeviceGroupProperties deviceGroup, String mode, boolean updateStatus,
			Long... customgroupID) {
		try {
			ExtendedGroupAction.handleDeviceIDDelegationHistory(deviceGroup);
			Long[] groupIDs = DeviceGroupUtil.collectGroupIDList(existingMapping);
			ExtendedGroupAction.reportGroupChangesToCorrelationThread(deviceGroup, groupIDs, mode, customgroupID);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return true;
	}

	private static boolean updateGroupDetails(DeviceGroupProperties deviceGroup, boolean nameChangeAllowed) throws DataAccessException {
		DataObject dataObject = DeviceGroupUtil.getGroupDO(deviceGroup.getGroupID());
		Row row = dataObject.getFirstRow("HostGroup");
		if (nameChangeAllowed)
			row.set("NAME", deviceGroup.getGroupName());
		// The description is always overwritten, so a request without GROUP_DESCRIPTION stores
		// null.
		row.set("DESCRIPTION", deviceGroup.getGroupDescription());
		dataObject.updateRow(row);
		return ITSFDBUtil.updateDataObject(dataObject);
	}

	// Reassigns the selected devices that currently belong to other groups to this group
	private static boolean moveFromOtherGroups(DataObject existingMapping, DeviceGroupProperties deviceGroup) throws Exception {
		// NOT_EQUAL selects mapping rows whose GROUPID differs from this group, i.e. selected
		// devices still owned elsewhere.
		Criteria findNewDevice = new Criteria(Column.getColumn("HostGroupMapping", "GROUPID"), deviceGroup.getGroupID(), QueryConstants.NOT_EQUAL);
		// The rows are filtered in memory from existingMapping, which the caller loaded for this
		// group and the selected devices, so only devices held in that object can move.
		Iterator<?> newDevice = existingMapping.getRows("HostGroupMapping", findNewDevice);
		ArrayList<Long> deviceAddedList = new ArrayList<Long>();
		while (newDevice.hasNext()) {
			Row existingMappingRow = (Row) newDevice.next();
			deviceAddedList.add((Long) existingMappingRow.get("HOSTID"));
		}
		if (!deviceAddedList.isEmpty()) {
			Long[] idList = deviceAddedList.toArray(new Long[deviceAddedList.size()]);
			Criteria addedList = new Criteria(Column.getColumn("HostGroupMapping", "HOSTID"), idList, QueryConstants.IN);
			// The reassignment is done with one update query over the collected HOSTIDs rather
			// than row by row. Log-collection alerts are then refreshed for the new group.
			DataBaseReqestProcessor.executeUpdateQuery("HostGroupMapping", "GROUPID", deviceGroup.getGroupID(), addedList);
			ExtendedGroupAction.updateLogCollectionAlerts(deviceGroup.getGroupID(), idList);
		}
		return true;
	}

	// Moves matching devices of the given groups back to the default group
	private static boolean removeFromExistingGroups(DataObject existingMapping, Long[] removeIFNotin, Long[] removeIFin, Long... groupID) throws Exception {
		// Only rows of the given groups qualify; the two optional HOSTID filters narrow them
		// further, and a null filter is skipped.
		Criteria findDeletedDevice = new Criteria(Column.getColumn("HostGroupMapping", "GROUPID"), groupID, QueryConstants.IN);
		if (removeIFNotin != null)
			findDeletedDevice = findDeletedDevice.and(new Criteria(Column.getColumn("HostGroupMapping", "HOSTID"), removeIFNotin, QueryConstants.NOT_IN));
		if (removeIFin != null)
			findDeletedDevice = findDeletedDevice.and(new Criteria(Column.getColumn("HostGroupMapping", "HOSTID"), removeIFin, QueryConstants.IN));

		Iterator<?> iterator = existingMapping.getRows("HostGroupMapping", findDeletedDevice);
		ArrayList<Long> deviceIDList = new ArrayList<Long>();
		while (iterator.hasNext()) {
			Row existingMappingRow = (Row) iterator.next();
			deviceIDList.add((Long) existingMappingRow.get("HOSTID"));
		}
		if (!deviceIDList.isEmpty()) {
			Long[] idList = deviceIDList.toArray(new Long[deviceIDList.size()]);
			Criteria addedList = new Criteria(Column.getColumn("HostGroupMapping", "HOSTID"), idList, QueryConstants.IN);
			// Devices are never left without a group: removed ones are pointed at the default
			// group, and that group's log-collection alerts are refreshed.
			DataBaseReqestProcessor.executeUpdateQuery("HostGroupMapping", "GROUPID", Long.valueOf(DeviceGroupUtil.getDefaultGroupID()), addedList);
			ExtendedGroupAction.updateLogCollectionAlerts(DeviceGroupUtil.getDefaultGroupID(), idList);
		}
		return true;
	}

	/**
	 * Copies each element with getLong, which throws JSONException for a value it cannot read as a
	 * number; an empty array gives an empty Long array.
	 */
	private static Long[] jsonArrayToLongarray(JSONArray array) throws JSONException {
		Long[] result = new Long[array.length()];
		for (int index = 0; index < array.length(); ++index) {
			result[index] = array.getLong(index);
		}
		return result;
	}
}
