/*
 * Writes role data for technicians. It adds mapping rows that tie a user to roles in
 * ELATechnicianRoleMapping, and it creates new roles with their permitted actions in
 * ELATechnicianRoles and ELARolePermissions. The super admin role id is looked up once when the
 * class loads and is reused by both super admin helpers. Most methods store their rows at once,
 * but includeSuperAdminRoleConfigurtion only adds a row to the caller's DataObject, which the
 * caller must store later.
 */
package com.calvodex.itsf.common.delegation.config;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.delegation.info.RoleInfoUtil;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Set;

public class StaticResourceHandler {

	/**
	 * Set once by the static block below; if the lookup throws, the stack trace is printed and the
	 * field stays null.
	 */
	private static Long superadmin_role = null;
	static {
		try {
			superadmin_role = RoleInfoUtil.getSuperAdminRoleid();
		} catch (DataAccessException exp) {
			exp.printStackTrace();
		}
	}

	public static void createSuperAdminRolemapping(Object userId) throws DataAccessException {
		Row roleMapping = new Row("ELATechnicianRoleMapping");
		roleMapping.set("USER_ID", userId);
		roleMapping.set("ROLE_ID", superadmin_role);
		ITSFDBUtil.createNewRow(roleMapping);
	}
	
	/**
	 * Unlike createSuperAdminRolemapping, this writes nothing itself, so the mapping can be stored
	 * in one call together with the caller's other rows.
	 */
	public static void includeSuperAdminRoleConfigurtion(DataObject dobj, Object userId) throws DataAccessException{
		Row roleMapping = new Row("ELATechnicianRoleMapping");
		roleMapping.set("USER_ID", userId);
		roleMapping.set("ROLE_ID", superadmin_role);
		dobj.addRow(roleMapping);
	}
	
	/**
	 * Builds one mapping row per role id in a single DataObject and stores them all with one add
	 * call.
	 */
	public static void delegateRoleToUser(Set<Long> roleIds, Long userId) throws DataAccessException{
		DataObject dobj = PersistenceHandler.getPersistence().constructDataObject();
		for (Long roleId : roleIds) {
			Row roleMapping = new Row("ELATechnicianRoleMapping");
			roleMapping.set("USER_ID", userId);
			roleMapping.set("ROLE_ID", roleId);
			dobj.addRow(roleMapping);
		}
		PersistenceHandler.getPersistence().add(dobj);
	}
	
	public static void createNewStaticRole(StaticResourceDetails roleProp) throws DataAccessException {
		DataObject dobj = PersistenceHandler.getPersistence().constructDataObject();
		Row roleDetails = new Row("ELATechnicianRoles");
		roleDetails.set("ROLE_NAME", roleProp.getRoleName());
		roleDetails.set("ROLE_DESCRIPTION", roleProp.getRoleDiscription());
		roleDetails.set("CREATION_TIME", System.currentTimeMillis());
		roleDetails.set("MODIFIED_TIME", System.currentTimeMillis());
		roleDetails.set("IS_FULLACCESS", roleProp.isRoleFullAccess());
		dobj.addRow(roleDetails);
		// Reads ROLE_ID back from the row just added, so each permission row points at the same
		// role.
		Object roleID = dobj.getFirstValue("ELATechnicianRoles", "ROLE_ID");
		if (roleProp.getActionIds() != null) {
			for (Long actionID : roleProp.getActionIds()) {
				Row actionMapping = new Row("ELARolePermissions");
				actionMapping.set("ROLE_ID", roleID);
				actionMapping.set("ACTION_ID", actionID);
				dobj.addRow(actionMapping);
			}
		}
		PersistenceHandler.getPersistence().add(dobj);
	}


}
