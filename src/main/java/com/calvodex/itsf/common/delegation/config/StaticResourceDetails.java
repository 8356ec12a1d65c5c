package com.calvodex.itsf.common.delegation.config;

import java.util.List;

/**
 * This class holds the details of a static role that StaticResourceHandler writes to
 * ELATechnicianRoles and ELARolePermissions.
 */
public class StaticResourceDetails {

	private String roleName = null;
	private String roleDiscription = null;
	/**
	 * False unless set, so a role is not full access by default.
	 */
	private boolean isRoleFullAccess = false;
	/**
	 * A null list adds the role without any permission rows.
	 */
	private List<Long> actionIds = null;

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleDiscription() {
		return roleDiscription;
	}

	public void setRoleDiscription(String roleDiscription) {
		this.roleDiscription = roleDiscription;
	}

	public boolean isRoleFullAccess() {
		return isRoleFullAccess;
	}

	public void setRoleFullAccess(boolean isRoleFullAccess) {
		this.isRoleFullAccess = isRoleFullAccess;
	}

	public List<Long> getActionIds() {
		return actionIds;
	}

	/**
	 * The list is stored as given, not copied; later changes by the caller show here too.
	 */
	public void setActionIds(List<Long> actionIds) {
		this.actionIds = actionIds;
	}
}
