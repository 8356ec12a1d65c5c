package com.calvodex.itsf.common.delegation.info;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Utility Class. NOT A Model Class. Not useful in Client Development
 * 
 *
 */
class StaticResourceInfo {

	/**
	 * These fields are set only while the constructor runs and are immutable sets after that.
	 */
	private Set<Long> roleIds = null;
	private boolean isFullAccess = false;
	private Set<Long> actionDetails = null;

	/**
	 * Private Constructor
	 * 
	 * @param dobj
	 * @param flag
	 * @throws DataAccessException
	 */
	private StaticResourceInfo(DataObject dobj, boolean flag) throws DataAccessException {
		// The flag has to be set before initRoleContainer runs, because the constructor is the
		// only place either field is written.
		isFullAccess = flag;
		initRoleContainer(dobj);
	}

	/**
	 * Static Method to get the StaticResourceInfo Object
	 * 
	 * @param dobj
	 * @return null if the roles table is absent
	 * @throws DataAccessException
	 */
	static StaticResourceInfo getRole(DataObject dobj) throws DataAccessException {
		// Returns null when the role table is absent. A present table with no full access row
		// gives a limited info object.
		if(dobj.containsTable("ELATechnicianRoles")) {
			Criteria fullAccessCriteria = new Criteria(Column.getColumn("ELATechnicianRoles", "IS_FULLACCESS"), Boolean.TRUE, QueryConstants.EQUAL);
			// A single full access role among the user's roles makes the whole info full access.
			Row row = dobj.getRow("ELATechnicianRoles", fullAccessCriteria);
			if (row != null) { // Full Access Role;
				return new StaticResourceInfo(dobj, true);
			}
			return new StaticResourceInfo(dobj, false);
		}
		return null;
	}

	/**
	 * is Full DataAccess
	 * 
	 * @return true if any role has full access
	 */
	public boolean isFullAccess() {
		return isFullAccess;
	}

	/**
	 * Internal Method to Init the Role Information
	 * 
	 * @param dobj
	 * @throws DataAccessException
	 */
	private void initRoleContainer(DataObject dobj) throws DataAccessException {
		// Role and action ids are gathered into a HashSet first, so the same id coming from
		// several joined rows is kept only once.
		Set<Long> tempSet = new HashSet<Long>();
		Iterator<?> itr = dobj.getRows("ELATechnicianRoles");
		while (itr.hasNext()) {
			tempSet.add((Long) ((Row) itr.next()).get("ROLE_ID"));
		}
		// ImmutableSet means the getters hand out sets that callers cannot modify.
		setRoleIds(ImmutableSet.copyOf(tempSet));
		tempSet = new HashSet<Long>();
		// The action set is empty when no action rows were loaded, for example when the role has
		// no permissions.
		itr = dobj.getRows("ELAActionDetails");
		while (itr.hasNext()) {
			tempSet.add((Long) ((Row) itr.next()).get("ACTION_ID"));
		}
		setActionDetails(ImmutableSet.copyOf(tempSet));
	}

	/**
	 * Returns the Role IDs
	 *
	 * @return ImmutableSet<Long>
	 */
	Set<Long> getRoleIds() {
		return this.roleIds;
	}

	/**
	 * Method to set the Role IDs
	 *
	 * @param roleIds
	 */
	private void setRoleIds(Set<Long> roleIds) {
		this.roleIds = roleIds;
	}

	Set<Long> getActionDetails() {
		return actionDetails;
	}

	private void setActionDetails(Set<Long> actionDetails) {
		this.actionDetails = actionDetails;
	}

}
