/*
 * Tests a technician's access from setup to lookup. Two hosts are each placed in a group of their
 * own. A system-generated view for a new user id holds only the first group, and a static role is
 * delegated to that user. UserAccessResource and the role cache are then expected to show only the
 * first group and its device. Once the second group is added through the group management call and
 * the cached entry is dropped, both devices are allowed. Along the way, user 1 is checked for full
 * access and an unset user for a thrown 7426, and the view, role, hosts and groups are deleted at
 * the end.
 */
package com.calvodex.itsf.common.delegation.info;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.config.technician.ITSFTechnicianUtil;
import com.calvodex.itsf.common.delegation.config.DynamicResourceDetails;
import com.calvodex.itsf.common.delegation.config.DynamicResourceHandler;
import com.calvodex.itsf.common.delegation.config.StaticResourceDetails;
import com.calvodex.itsf.common.delegation.config.StaticResourceHandler;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class UserAccessResourceTest
{
	/**
	 * Inserts a row with one column set and returns its generated key, read from HOST_ID for Hosts
	 * and from ID for any other table.
	 */
	private static Long add(String table, String column, Object value)
	{
		Row row = new Row(table);
		row.set(column, value);
		ITSFDBUtil.createNewRow(row);
		return (Long) row.get(table.equals("Hosts") ? "HOST_ID" : "ID");
	}

	/**
	 * A host in a group of its own: {host, group}.
	 */
	private static Long[] groupedHost(String name)
	{
		// The host is added before the group, giving the {host, group} order the callers index by.
		Long[] ids = { add("Hosts", "HOST_NAME", name), add("HostGroup", "NAME", name) };
		Row mapping = new Row("HostGroupMapping");
		mapping.set("HOSTID", ids[0]);
		mapping.set("GROUPID", ids[1]);
		ITSFDBUtil.createNewRow(mapping);
		return ids;
	}

	@Test
	void technicianSeesOnlyTheGroupsOfHisViewAndTheirDevices() throws Exception
	{
		StartedProgram.start();
		// The id falls between one and two billion and is derived from the clock, for example
		// 123456789012 gives 1456789012, so it is unlikely to clash with user 1 or with other
		// runs. userID + 1 is used below as a user with nothing set up.
		long userID = 1_000_000_000L + System.nanoTime() % 1_000_000_000L;
		Long[] first = groupedHost("tech-" + userID + "-a");
		Long[] second = groupedHost("tech-" + userID + "-b");
		DynamicResourceDetails view = new DynamicResourceDetails();
		view.setViewName(RoleInfoUtil.SYSTEM_GENERATED_VIEWNAME);
		view.setSystemGenerated(true);
		view.setGroupIds(new ArrayList<>(List.of(first[1])));
		DynamicResourceHandler.createNewViewConfiguration(view, userID);
		StaticResourceDetails role = new StaticResourceDetails();
		role.setRoleName("tech-" + userID);
		StaticResourceHandler.createNewStaticRole(role);
		// The role id is looked up by its unique role name and then delegated to the user.
		Long roleID = (Long) PersistenceHandler.getPersistence()
				.get("ELATechnicianRoles", new Criteria(Column.getColumn("ELATechnicianRoles", "ROLE_NAME"), role.getRoleName(), 0))
				.getFirstValue("ELATechnicianRoles", "ROLE_ID");
		StaticResourceHandler.delegateRoleToUser(Set.of(roleID), userID);

		UserAccessResource access = UserAccessResource.getUserAccessResource(userID);
		assertFalse(access.checkItHasFullDataAccess());
		assertEquals(Set.of(first[0]), access.getAllAllowedDevices());
		assertEquals(Set.of(first[1]), access.getAllAllowedGroups());
		// The second group's host is not a valid device for this technician.
		assertFalse(access.getGroupRoleInfo().getDeviceInfo().isValid(second[0]));
		StaticResourceInfo roles = RoleInfoCacheHandler.getStaticResource(userID);
		assertEquals(Set.of(roleID), roles.getRoleIds());
		assertFalse(roles.isFullAccess());

		// After the new group is handled, removeUserCache makes the next lookup build the access
		// again instead of reusing the cached entry, so it now allows both devices.
		ITSFTechnicianUtil.handleNewGroupUpdateFromGrpMgmnt(access, second[1]);
		UserAccessResource.removeUserCache(userID);
		assertEquals(Set.of(first[0], second[0]), UserAccessResource.getUserAccessResource(userID).getAllAllowedDevices());
		assertTrue(UserAccessResource.getUserAccessResource(1L).checkItHasFullDataAccess());
		// A user id with no view or role makes the lookup throw status 7426.
		assertEquals(7426, assertThrows(BaseStatusCode.class, () -> UserAccessResource.getUserAccessResource(userID + 1)).getStatusCode());

		// The view, role, hosts and groups created above are removed by their ids.
		DynamicResourceHandler.deleteView(userID, RoleInfoUtil.SYSTEM_GENERATED_VIEWNAME);
		ITSFDBUtil.deleteExistingRows("ELATechnicianRoles", new Criteria(Column.getColumn("ELATechnicianRoles", "ROLE_ID"), roleID, 0));
		ITSFDBUtil.deleteExistingRows("Hosts", new Criteria(Column.getColumn("Hosts", "HOST_ID"), new Long[] { first[0], second[0] }, 8));
		ITSFDBUtil.deleteExistingRows("HostGroup", new Criteria(Column.getColumn("HostGroup", "ID"), new Long[] { first[1], second[1] }, 8));
	}
}
