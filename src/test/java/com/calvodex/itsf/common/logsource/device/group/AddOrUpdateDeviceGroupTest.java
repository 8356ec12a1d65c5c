/*
 * Tests the device group lifecycle through AddOrUpdateDeviceGroup: create a group with members,
 * replace its membership, delete it, and refuse a second group whose name differs only in case.
 * Membership is read back through DeviceGroupUtil. A device left in no group is expected to fall
 * back to the default group.
 */
package com.calvodex.itsf.common.logsource.device.group;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.logsource.LogSourceConfigHandlerTest;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AddOrUpdateDeviceGroupTest
{
	private static Long[] members(Long groupId) throws Exception
	{
		// The list comes back in no guaranteed order, so it is sorted. The expected arrays then
		// list ids in creation order, which relies on the later device having the larger id.
		Long[] devices = DeviceGroupUtil.collectDeviceIDList(groupId);
		Arrays.sort(devices);
		return devices;
	}

	@Test
	void devicesAreGroupedMovedAndReleasedToTheDefaultGroup() throws Exception
	{
		Long unix = LogSourceConfigHandlerTest.addDevice("gru", "Unix", new JSONObject());
		Long windows = LogSourceConfigHandlerTest.addDevice("grw", "Windows", new JSONObject());
		// The access resource of user id 1 acts as the admin for adding and deleting groups.
		UserAccessResource admin = UserAccessResource.getUserAccessResource(1L);
		// The group name is built from the new device's id, which makes it unique to this run.
		String name = "group" + unix;
		assertTrue(AddOrUpdateDeviceGroup.addNewGroup(admin, new JSONObject().put("GROUP_NAME", name).put("DEVICE_ID", new JSONArray().put(unix).put(windows))));
		Long group = DeviceGroupUtil.getDeviceGroupId(name);
		assertArrayEquals(new Long[] { unix, windows }, members(group));

		// DEVICE_ID replaces the member list rather than adding to it, so only windows remains and
		// unix leaves the group.
		assertTrue(AddOrUpdateDeviceGroup.updateGroup(group, new JSONObject().put("GROUP_NAME", name).put("DEVICE_ID", new JSONArray().put(windows))));
		assertArrayEquals(new Long[] { windows }, members(group));
		// unix now belongs to no custom group and reports only the default group.
		assertArrayEquals(new Long[] { DeviceGroupUtil.getDefaultGroupID() }, DeviceGroupUtil.getGroupIDs(new Long[] { unix }));

		assertTrue(AddOrUpdateDeviceGroup.deleteGroup(admin, new JSONObject().put("GROUP_ID", group), new ResponseBuilder(), Locale.ENGLISH));
		// A deleted group yields an empty data object rather than null.
		assertTrue(DeviceGroupUtil.getGroupDO(group).isEmpty());
		assertArrayEquals(new Long[] { DeviceGroupUtil.getDefaultGroupID() }, DeviceGroupUtil.getGroupIDs(new Long[] { windows }));
	}

	@Test
	void aGroupNameIsTakenWhateverItsCase() throws Exception
	{
		StartedProgram.start();
		String name = "taken" + StartedProgram.unique();
		UserAccessResource admin = UserAccessResource.getUserAccessResource(1L);
		assertTrue(AddOrUpdateDeviceGroup.addNewGroup(admin, new JSONObject().put("GROUP_NAME", name)));
		// The upper-cased copy of an existing name is refused with 7938, so name uniqueness
		// ignores case.
		BaseStatusCode taken = assertThrows(BaseStatusCode.class, () -> AddOrUpdateDeviceGroup.addNewGroup(admin, new JSONObject().put("GROUP_NAME", name.toUpperCase())));
		assertEquals(7938, taken.getOrgStatusCode());
	}
}
