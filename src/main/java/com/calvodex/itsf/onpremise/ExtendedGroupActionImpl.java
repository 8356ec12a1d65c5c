package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.alert.handler.AlertProfileDBHandler;
import com.calvodex.itsf.common.logsource.device.group.DeviceGroupProperties;
import com.calvodex.itsf.common.logsource.device.group.ExtendedGroupActionBase;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps what depends on device groups in step after a group change (EXTENDEDGROUPACTION_IMPL_CLASS):
 * the alert profiles that use the group as a source group, and the log collection alerts of the
 * devices that changed group.
 */
public class ExtendedGroupActionImpl implements ExtendedGroupActionBase {

	private static final Logger LOGGER = Logger.getLogger(ExtendedGroupActionImpl.class.getName());

	/**
	 * Used both to pick the mappings to rename and as the source group table when deleting.
	 */
	private static final String GROUP_TABLE = "HostGroup";

	/**
	 * Alert profiles keep the name of their source groups (SOURCE_GROUP_NAME); after a change the
	 * name of the group is written there again.
	 */
	@Override
	public void reportGroupChangesToCorrelationThread(DeviceGroupProperties groupDetails, Long[] modifiedGroupids, String mode, Long... groupID) {
		// Nothing is done without both the id and the name of the group.
		if (groupDetails.getGroupID() == null || groupDetails.getGroupName() == null) {
			return;
		}
		try {
			SelectQueryImpl query = new SelectQueryImpl(Table.getTable("ITSSourceGroupToAlertProfileMapping"));
			// The join keeps only mappings whose source group table is HostGroup, so an equal id
			// from another group table is not touched.
			query.addJoin(new Join("ITSSourceGroupToAlertProfileMapping", "ITSAvailableSourceTables", new String[] { "AVAILABLE_SOURCE_TABLE_ID" },
					new String[] { "AVAILABLE_SOURCE_TABLE_ID" }, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("ITSSourceGroupToAlertProfileMapping", "*"));
			query.addSelectColumn(Column.getColumn("ITSAvailableSourceTables", "*"));
			Criteria criteria = new Criteria(Column.getColumn("ITSSourceGroupToAlertProfileMapping", "SOURCE_GROUP_ID"), groupDetails.getGroupID(), QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("ITSAvailableSourceTables", "SOURCE_GROUP_TABLE_NAME"), GROUP_TABLE, QueryConstants.EQUAL));
			query.setCriteria(criteria);
			DataObject dobj = PersistenceHandler.getPersistence().get(query);
			boolean changed = false;
			Iterator<?> itr = dobj.getRows("ITSSourceGroupToAlertProfileMapping");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				// Only rows holding another name are updated, and the data object is written only
				// when at least one was.
				if (!groupDetails.getGroupName().equals(row.get("SOURCE_GROUP_NAME"))) {
					row.set("SOURCE_GROUP_NAME", groupDetails.getGroupName());
					dobj.updateRow(row);
					changed = true;
				}
			}
			if (changed) {
				ITSFDBUtil.updateDataObject(dobj);
			}
		}
		catch (Exception e) {
			// Failures are logged and not passed on to the caller.
			LOGGER.log(Level.INFO, "Unable to update the alert source groups of group " + groupDetails.getGroupID(), e);
		}
	}

	/**
	 * A deleted group (groupID, or the group of groupDetails when none is given) stops being a source
	 * group of alert profiles.
	 */
	@Override
	public void handleCorrelationReports(DeviceGroupProperties groupDetails, String mode, Long... groupID) {
		if (!"Delete".equals(mode)) {
			return;
		}
		// groupDetails is used only when no groupID is given; only the first id is checked for
		// null.
		Long[] deleted = (groupID != null && groupID.length > 0) ? groupID : new Long[] { groupDetails.getGroupID() };
		if (deleted[0] != null) {
			AlertProfileDBHandler.deleteAlertSourceGroups(deleted, GROUP_TABLE);
		}
	}

	/**
	 * The log collection alerts raised for the devices under their old group are dropped; they are
	 * raised again for the group the devices are now in.
	 */
	@Override
	public void updateLogCollectionAlerts(Long groupID, Long[] modifiedIDList) {
		// A null or empty list returns early, so no delete runs with an empty IN list.
		if (modifiedIDList == null || modifiedIDList.length == 0) {
			return;
		}
		ITSFDBUtil.deleteExistingRows("LogCollectionAlert", new Criteria(Column.getColumn("LogCollectionAlert", "HOST_ID"), modifiedIDList, QueryConstants.IN));
	}
}
