package com.calvodex.itsf.common.delegation.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.delegation.info.RoleInfoUtil;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Iterator;
import java.util.List;

/**
 * This class handles all Dynamic resource related DB operation.
 */
public class DynamicResourceHandler {

	/**
	 * This method creates the view config row and a group id row for each given group id.
	 * @param dobj
	 * @param viewConfig
	 * @param userID
	 * @throws DataAccessException
	 */

	public static void includeViewConfigurations(DataObject dobj, DynamicResourceDetails viewConfig, Object userID) throws DataAccessException {
		// The VIEW_ID read below comes from this row after it is added to dobj, so the mapping
		// rows share the same key within one persisted unit.
		Row row = new Row("ELATechnicianViewConfig");
		row.set("USER_ID", userID);
		row.set("VIEW_NAME", viewConfig.getViewName());
		row.set("VIEW_DESCRIPTION", viewConfig.getViewDescription());
		row.set("IS_EDITABLE", viewConfig.isEditable());
		row.set("IS_SYSTEMGENERATED", viewConfig.isSystemGenerated());
		row.set("IS_DEFAULT", viewConfig.isDefault());
		row.set("IS_FULLACCESS", viewConfig.isFullAccess());
		row.set("CREATION_TIME", System.currentTimeMillis());
		row.set("MODIFIED_TIME", System.currentTimeMillis());
		dobj.addRow(row);
		// A null group list leaves the view with no group mappings; an empty list does the same.
		if (viewConfig.getGroupIds() != null) {
			for (Long groupId : viewConfig.getGroupIds()) {
				Row viewMapping = new Row("ELAViewGroupMapping");
				viewMapping.set("VIEW_ID", row.get("VIEW_ID"));
				viewMapping.set("GROUP_ID", groupId);
				dobj.addRow(viewMapping);
			}
		}
	}

	/**
	 * This method adds the ViewConfig details for the view in all tables.
	 * Calls includeViewConfigurations
	 * @param viewConfig
	 * @param userID
	 * @throws DataAccessException
	 */

	public static void createNewViewConfiguration(DynamicResourceDetails viewConfig, Object userID) throws DataAccessException {
		// Building every row in one DataObject and adding it once persists the view and its
		// mappings together.
		DataObject dobj = PersistenceHandler.getPersistence().constructDataObject();
		includeViewConfigurations(dobj, viewConfig, userID);
		PersistenceHandler.getPersistence().add(dobj);
	}

	/**
	 * This method edits the existing group id row details for a view.
	 * @param viewConfig
	 * @param userID
	 * @throws DataAccessException
	 */
	public static void handleViewUpdate(DynamicResourceDetails viewConfig, Long userID) throws DataAccessException {
		// Without both a group list and a view name nothing is written, but the user cache is
		// still cleared below.
		if ( (viewConfig.getGroupIds() != null) && (viewConfig.getViewName() != null)) {
			DataObject dobj = RoleInfoUtil.getViewInformation(userID, viewConfig.getViewName());
			List<Long> groupIds = viewConfig.getGroupIds();

			if (dobj.containsTable("ELATechnicianViewConfig")) {
				Row viewConfigRow = dobj.getRow("ELATechnicianViewConfig");
				viewConfigRow.set("MODIFIED_TIME", System.currentTimeMillis());
                dobj.updateRow(viewConfigRow);
				Long viewID = (Long) viewConfigRow.get("VIEW_ID");
				// Reconciles stored mappings with the requested list: matches are dropped from
				// groupIds, others are removed from dobj. For stored {1,2} and requested [2,3],
				// group 1 is removed, 2 is kept and 3 is added.
				Iterator itr = dobj.getRows("ELAViewGroupMapping");
				while (itr.hasNext()) {
					Row row = (Row) itr.next();
					Long groupID = (Long) row.get("GROUP_ID");
					if (groupIds.contains(groupID)) {
						// This mutates the caller's list, so after the call it holds only the ids
						// that were newly added.
						groupIds.remove(groupID);
					} else {
						itr.remove();
					}
				}

				for (Long id : groupIds) {
					Row row = new Row("ELAViewGroupMapping");
					row.set("VIEW_ID", viewID);
					row.set("GROUP_ID", id);
					dobj.addRow(row);					
				}
			}
            PersistenceHandler.getPersistence().update(dobj);
		} // end of null checking
        // The cached view data for this user is dropped on every call so the next lookup reloads
        // it.
        UserAccessResource.removeUserCache(userID);
	}

	/**
	 * This method deletes a particular view in all the related tables.
	 * @param userId
	 * @param viewName
	 */

	public static void deleteView(Long userId, String viewName) {
		// Both user and view name must match, so only this user's view of that name is deleted.
		Criteria criteria = new Criteria(Column.getColumn("ELATechnicianViewConfig", "USER_ID"), userId, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("ELATechnicianViewConfig", "VIEW_NAME"), viewName, QueryConstants.EQUAL));
		ITSFDBUtil.deleteExistingRows("ELATechnicianViewConfig", criteria);
	}

	/**
	 * This method handles both the addition and deletion of group id's for a dynamic role.
	 * @param newID
	 * @param removedID
	 * @throws DataAccessException
	 */
	public static DataObject handleAddorDeleteGroupID(DataObject dobj, Long[] newID, Long[] removedID) throws DataAccessException {

		if ( (newID != null) && (newID.length > 0)) {
			Row viewConfig = RoleInfoUtil.getTechnicianSelectedViewConfigRow(dobj, RoleInfoUtil.DEFAULT_VIEW_ID);
			viewConfig.set("MODIFIED_TIME", System.currentTimeMillis());
			dobj.updateRow(viewConfig);
			Long viewID = (Long) viewConfig.get("VIEW_ID");

			for (Long id : newID) {
				// A mapping is added only when dobj has no row for the group yet, so repeated ids
				// never duplicate.
				Criteria crit = new Criteria(Column.getColumn("ELAViewGroupMapping", "GROUP_ID"), new Long[] {id}, QueryConstants.IN);
				if (dobj.getRow("ELAViewGroupMapping", crit) == null) {
					Row row = new Row("ELAViewGroupMapping");
					row.set("VIEW_ID", viewID);
					row.set("GROUP_ID", id);
					dobj.addRow(row);
				}
			}
		}

		if ( (removedID != null) && (removedID.length > 0)) {
			// Removals run after additions, so an id present in both arrays ends up removed.
			Criteria criteria = new Criteria(Column.getColumn("ELAViewGroupMapping", "GROUP_ID"), removedID, QueryConstants.IN);
			Iterator itr = dobj.getRows("ELAViewGroupMapping", criteria);
			while (itr.hasNext()) {
				dobj.deleteRow( (Row) itr.next());
			}
		}
		return PersistenceHandler.getPersistence().update(dobj);
	}

	/**
	 * This method changes the dynamic resource to operator access by switching full access off
	 * and keeping only the given group id's mapped to the default view.
	 * @param dobj
	 * @param newID
	 * @throws DataAccessException
	 */

	public static DataObject changeDynamicResourceToOperatorAccess(DataObject dobj, Long[] newID) throws DataAccessException {
		Row viewConfig = RoleInfoUtil.getTechnicianSelectedViewConfigRow(dobj, RoleInfoUtil.DEFAULT_VIEW_ID);
		viewConfig.set("MODIFIED_TIME", System.currentTimeMillis());
		viewConfig.set("IS_FULLACCESS", false);
		// The first VIEW_ID in dobj is used, so dobj is expected to hold the default view first.
		Long defaultViewID = (Long) dobj.getFirstValue("ELATechnicianViewConfig", "VIEW_ID");
		for (Long id : newID) {
			Row row = new Row("ELAViewGroupMapping");
			row.set("VIEW_ID", defaultViewID);
			row.set("GROUP_ID", id);
			dobj.addRow(row);
		}
        dobj.updateRow(viewConfig);
		// Mappings outside newID are deleted, leaving exactly the given groups; the loop above
		// reads newID, so it must not be null.
		Criteria criteria = new Criteria(Column.getColumn("ELAViewGroupMapping", "GROUP_ID"), newID, QueryConstants.NOT_IN);
		Iterator itr = dobj.getRows("ELAViewGroupMapping", criteria);
		while (itr.hasNext()) {
			dobj.deleteRow( (Row) itr.next());
		}
		return PersistenceHandler.getPersistence().update(dobj);

	}

	/**
	 * This method changes the dynamic resource to admin access by switching full access on
	 * and removing all group id mappings of the system generated view.
	 * @param userID
	 * @throws DataAccessException
	 */

	public static void changeDynamicResourceToAdminAccess(Long userID) throws DataAccessException {
		DataObject dobj = RoleInfoUtil.getSystemGeneratedViewInformation(userID);
		if (dobj.containsTable("ELATechnicianViewConfig")) {
			Row row = dobj.getRow("ELATechnicianViewConfig");
			row.set("IS_FULLACCESS", true);
			row.set("MODIFIED_TIME", System.currentTimeMillis());
			dobj.updateRow(row);
			// A null criteria deletes every group mapping in dobj; full access does not need them.
			dobj.deleteRows("ELAViewGroupMapping", (Criteria) null);
		}
        PersistenceHandler.getPersistence().update(dobj);
	}
}
