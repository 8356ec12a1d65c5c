/*
 * Builds and runs the persistence queries behind technician roles and views, returning raw
 * DataObjects for the caller to read. Role data comes from a query rooted at ELATechnicianRoles;
 * view data comes from a query rooted at ELATechnicianViewConfig that reaches down to host group
 * mappings. The public methods reuse the two private query builders and add user, view or name
 * filters. getViewIDCriteria turns a view ID into a filter, with DEFAULT_VIEW_ID standing for the
 * system generated view. The last two public methods filter a DataObject already in memory rather
 * than querying again.
 */
package com.calvodex.itsf.common.delegation.info;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Iterator;

/**
 * Utility Class. NOT A Model Class. Not useful in Client Development
 * 
 *
 */
public class RoleInfoUtil {

	/**
	 * Name of the system generated view.
	 */
	@Deprecated
	public static final String SYSTEM_GENERATED_VIEWNAME = "All Devices";

	@Deprecated
	public static final String FULL_ACCESS_IDENTITY = "1=1";

	/**
	 * ViewID = -1, which selects the system generated view.
	 */
	public static final Long DEFAULT_VIEW_ID = -1L;

	/**
	 * Get the Identity of the system generated Role that is Full Access.
	 * 
	 * @return RoleID
	 * @throws DataAccessException
	 */
	public static Long getSuperAdminRoleid() throws DataAccessException {
		// A role counts here only when it is both full access and system generated, so a custom
		// full access role is never returned.
		Criteria criteria = new Criteria(Column.getColumn("ELATechnicianRoles", "IS_FULLACCESS"), Boolean.TRUE, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("ELATechnicianRoles", "IS_SYSTEMGENERATED"), Boolean.TRUE, QueryConstants.EQUAL));
		DataObject dobj = PersistenceHandler.getPersistence().get("ELATechnicianRoles", criteria);
		return (Long) dobj.getFirstValue("ELATechnicianRoles", "ROLE_ID");
	}

	/**
	 * DEFAULT_VIEW_ID selects the user's system generated "All Devices" view; any other value is
	 * matched against VIEW_ID.
	 */
	public static DataObject getTechnicianDynamicResource(Long userID, Long viewID) throws DataAccessException {
		SelectQueryImpl query = geDynamicResourceQueryForTechnician();
		Criteria criteria = new Criteria(Column.getColumn("ELATechnicianViewConfig", "USER_ID"), userID, QueryConstants.EQUAL);
		criteria = criteria.and(getViewIDCriteria(viewID));
		query.setCriteria(criteria);
		return PersistenceHandler.getPersistence().get(query);
	}

	public static DataObject getTechnicianStaticResource(Long userID) throws DataAccessException {
		SelectQueryImpl query = getStaticResourceQueryForTechnician();
		Criteria criteria = new Criteria(Column.getColumn("ELATechnicianRoleMapping", "USER_ID"), userID, QueryConstants.EQUAL);
		query.setCriteria(criteria);
		return PersistenceHandler.getPersistence().get(query);
	}

	/**
	 * Unlike the DEFAULT_VIEW_ID filter, this one does not check VIEW_NAME, so every system
	 * generated view of the user matches.
	 */
	public static DataObject getSystemGeneratedViewInformation(Long userID) throws DataAccessException {
		SelectQueryImpl query = geDynamicResourceQueryForTechnician();
		Criteria criteria = new Criteria(Column.getColumn("ELATechnicianViewConfig", "USER_ID"), userID, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("ELATechnicianViewConfig", "IS_SYSTEMGENERATED"), Boolean.TRUE, QueryConstants.EQUAL));
		query.setCriteria(criteria);
		return PersistenceHandler.getPersistence().get(query);
	}

	public static DataObject getViewInformation(Long userID, String viewName) throws DataAccessException {
		SelectQueryImpl query = geDynamicResourceQueryForTechnician();
		Criteria criteria = new Criteria(Column.getColumn("ELATechnicianViewConfig", "USER_ID"), userID, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("ELATechnicianViewConfig", "VIEW_NAME"), viewName, QueryConstants.EQUAL));
		query.setCriteria(criteria);
		return PersistenceHandler.getPersistence().get(query);
	}

	/**
	 * The inner join to ELATechnicianRoleMapping keeps only roles that are mapped to a user. The
	 * left joins keep a role in the result even when it has no permissions or action details.
	 */
	private static SelectQueryImpl getStaticResourceQueryForTechnician() {
		SelectQueryImpl squeryImpl = new SelectQueryImpl(Table.getTable("ELATechnicianRoles"));
		squeryImpl.addJoin(new Join("ELATechnicianRoles", "ELATechnicianRoleMapping", new String[] { "ROLE_ID" },
				new String[] { "ROLE_ID" }, Join.INNER_JOIN));
		squeryImpl.addJoin(new Join("ELATechnicianRoles", "ELARolePermissions", new String[] { "ROLE_ID" },
				new String[] { "ROLE_ID" }, Join.LEFT_JOIN));
		squeryImpl.addJoin(new Join("ELARolePermissions", "ELAActionDetails", new String[] { "ACTION_ID" },
				new String[] { "ACTION_ID" }, Join.LEFT_JOIN));
		squeryImpl.addSelectColumn(Column.getColumn(null, "*"));
		return squeryImpl;
	}

	/**
	 * Every join is a left join, so a view with no group or device mapping still returns its
	 * ELATechnicianViewConfig row. The chain runs from view to group mapping, then to HostGroup on
	 * GROUP_ID = ID, then to HostGroupMapping on ID = GROUPID.
	 */
	private static SelectQueryImpl geDynamicResourceQueryForTechnician() {
		SelectQueryImpl squeryImpl = new SelectQueryImpl(Table.getTable("ELATechnicianViewConfig"));
		squeryImpl.addJoin(new Join("ELATechnicianViewConfig", "ELAViewGroupMapping", new String[] { "VIEW_ID" },
				new String[] { "VIEW_ID" }, Join.LEFT_JOIN));

		squeryImpl.addJoin(new Join("ELATechnicianViewConfig", "ELAViewDeviceMapping", new String[] { "VIEW_ID" },
				new String[] { "VIEW_ID" }, Join.LEFT_JOIN));

		squeryImpl.addJoin(new Join("ELAViewGroupMapping", "HostGroup", new String[] { "GROUP_ID" },
				new String[] { "ID" }, Join.LEFT_JOIN));

		squeryImpl.addJoin(new Join("HostGroup", "HostGroupMapping", new String[] { "ID" },
				new String[] { "GROUPID" }, Join.LEFT_JOIN));

		squeryImpl.addSelectColumn(Column.getColumn(null, "*"));
		return squeryImpl;
	}
	
	/**
	 * The lookup is by user and view name, and the VIEW_ID of the first matching row is returned.
	 */
	public static Long getNewModelViewID(Long userID, String viewName) throws DataAccessException {
		Criteria criteria = new Criteria(Column.getColumn("ELATechnicianViewConfig", "USER_ID"), userID, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn("ELATechnicianViewConfig", "VIEW_NAME"), viewName, QueryConstants.EQUAL));
		DataObject dobj = PersistenceHandler.getPersistence().get("ELATechnicianViewConfig", criteria);
		return (Long) dobj.getFirstValue("ELATechnicianViewConfig", "VIEW_ID");
	}
	
	/**
	 * This query has no user filter, so it spans the views of every technician that are not full
	 * access, along with their group mappings.
	 */
	public static DataObject getTechnicianCustomAccessGroupMapping() throws DataAccessException {
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ELATechnicianViewConfig"));
		query.addJoin(new Join("ELATechnicianViewConfig", "ELAViewGroupMapping", new String[] { "VIEW_ID" },
				new String[] { "VIEW_ID" }, Join.LEFT_JOIN));
		
		query.addSelectColumn(Column.getColumn(null, "*"));
		Criteria criteria = new Criteria(Column.getColumn("ELATechnicianViewConfig", "IS_FULLACCESS"), Boolean.FALSE, QueryConstants.EQUAL);
		query.setCriteria(criteria);
		return PersistenceHandler.getPersistence().get(query);
	}
	
	/**
	 * Either argument may be null, and a null argument is left out of the filter. For example,
	 * userID=null with viewID=5 matches view 5 for any user. When both are null the criteria stays
	 * null and is set on the query that way.
	 */
	public static DataObject getTechnicianGroupMapping(Long userID, Long viewID) throws DataAccessException {
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ELATechnicianViewConfig"));
		query.addJoin(new Join("ELATechnicianViewConfig", "ELAViewGroupMapping", new String[] { "VIEW_ID" },
				new String[] { "VIEW_ID" }, Join.LEFT_JOIN));
		
		query.addSelectColumn(Column.getColumn(null, "*"));
		Criteria criteria = null;
		if(userID != null) {
			criteria = new Criteria(Column.getColumn("ELATechnicianViewConfig", "USER_ID"), userID, QueryConstants.EQUAL);
		}
		if(viewID != null) {
			if(criteria == null){
			 criteria = getViewIDCriteria(viewID);
			}else {
			 criteria = criteria.and(getViewIDCriteria(viewID));
			}
		}
		query.setCriteria(criteria);
		return PersistenceHandler.getPersistence().get(query);
	}
	
	/**
	 * This works on a DataObject already fetched, such as one from getTechnicianGroupMapping,
	 * which must hold both joined tables. The join lets the view filter on ELATechnicianViewConfig
	 * columns pick out the related ELAViewGroupMapping rows.
	 */
	public static Iterator<?> getTechnicianSelectedViewGroupMapping(DataObject dobj, Long viewID) throws DataAccessException {
		Join  join= new Join("ELATechnicianViewConfig", "ELAViewGroupMapping", new String[] { "VIEW_ID" },
				new String[] { "VIEW_ID" }, Join.LEFT_JOIN);
		return dobj.getRows("ELAViewGroupMapping", getViewIDCriteria(viewID), join);
	}
	
	public static Row getTechnicianSelectedViewConfigRow(DataObject dobj, Long viewID) throws DataAccessException {
		return dobj.getRow("ELATechnicianViewConfig", getViewIDCriteria(viewID));
	}

	/**
	 * For DEFAULT_VIEW_ID the view must be both system generated and named
	 * SYSTEM_GENERATED_VIEWNAME. Any other ID, for example 12, becomes VIEW_ID = 12.
	 */
	private static Criteria getViewIDCriteria(Long viewID) {
		if (viewID == DEFAULT_VIEW_ID) {
			Criteria criteria = new Criteria(Column.getColumn("ELATechnicianViewConfig", "IS_SYSTEMGENERATED"), Boolean.TRUE, QueryConstants.EQUAL);
			return criteria.and(new Criteria(Column.getColumn("ELATechnicianViewConfig", "VIEW_NAME"), SYSTEM_GENERATED_VIEWNAME, QueryConstants.EQUAL));
		}
		return new Criteria(Column.getColumn("ELATechnicianViewConfig", "VIEW_ID"), viewID, QueryConstants.EQUAL);
	}
}
