package com.calvodex.itsf.common.delegation.config;

import java.util.List;

/**
 * This class holds the details of a technician's view (dynamic role) that DynamicResourceHandler
 * writes to ELATechnicianViewConfig and ELAViewGroupMapping.
 */
public class DynamicResourceDetails {

	/**
	 * Both strings stay null until set, and nothing here rejects a null name.
	 */
	private String viewName = null;
	private String viewDescription = null;
	/**
	 * All four flags start false, so a caller sets only the ones that apply to the view.
	 */
	private boolean isEditable = false;
	private boolean isSystemGenerated = false;
	private boolean isDefault = false;
	private boolean isFullAccess = false;
	/**
	 * DynamicResourceHandler.handleViewUpdate removes the ids already mapped from this list, so it
	 * must be modifiable.
	 */
	private List<Long> groupIds = null;

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public String getViewDescription() {
		return viewDescription;
	}

	public void setViewDescription(String viewDescription) {
		this.viewDescription = viewDescription;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public boolean isSystemGenerated() {
		return isSystemGenerated;
	}

	public void setSystemGenerated(boolean isSystemGenerated) {
		this.isSystemGenerated = isSystemGenerated;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public boolean isFullAccess() {
		return isFullAccess;
	}

	public void setFullAccess(boolean isFullAccess) {
		this.isFullAccess = isFullAccess;
	}

	/**
	 * Returns the stored list itself, so removals made through it show in this object.
	 */
	public List<Long> getGroupIds() {
		return groupIds;
	}

	/**
	 * The list is kept as given, not copied, so the handler's removals also reach the caller's
	 * list.
	 */
	public void setGroupIds(List<Long> groupIds) {
		this.groupIds = groupIds;
	}
}
