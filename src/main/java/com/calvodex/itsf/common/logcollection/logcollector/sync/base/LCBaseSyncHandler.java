/*
 * Records and reads pending sync entries for log collectors in the LCSyncDataHolder table, with
 * per-kind detail rows in child tables that share its MARKER_ID. Subclasses are obtained through
 * getInstance by category; they write entries through addOperation and read them back by running
 * getDO with criteria built from the helpers here, all over the same left-joined query from
 * getDefSelectQuery. deleteOperation uses the same joins so that marker criteria can filter on
 * joined columns, and deleteOldSyncInfo clears a collector's entries below a marker.
 * getLatestMarkerId gives the marker that follows the highest one stored.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.base;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.addon.LCAddonSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.addon.LCAddonSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.app.LCAppSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.app.LCAppSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.device.LCDeviceSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.device.LCDeviceSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.filter.LCFilterSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.fim.LCFIMSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.port.LCPortSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.port.LCPortSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.remoteaddondevice.LCRemoteAddonDeviceSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.remoteaddondevice.LCRemoteAddonDeviceSyncHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.remoteappdevice.LCRemoteAppDeviceSyncDataHolder;
import com.calvodex.itsf.common.logcollection.logcollector.sync.remoteappdevice.LCRemoteAppDeviceSyncHandler;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import org.json.JSONArray;

public abstract class LCBaseSyncHandler {
	/**
	 * Sorts markers in descending order and takes the first, so the result is one above the
	 * highest stored marker: with markers 7 and 41 present it returns 42. With no rows it falls
	 * back to difference, or to 1 when difference is null.
	 */
	public static Long getLatestMarkerId(Long difference) throws DataAccessException {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("LCSyncDataHolder"));
		selectQuery.addSelectColumn(Column.getColumn("LCSyncDataHolder", "*"));
		selectQuery.addSortColumn(new SortColumn("LCSyncDataHolder", "MARKER_ID", false));
		DataObject dataObject = PersistenceHandler.getPersistence().get(selectQuery);
		if(dataObject.containsTable("LCSyncDataHolder")) {
			return ((Long) dataObject.getFirstValue("LCSyncDataHolder", "MARKER_ID")) + 1;
		}
		return difference != null ? difference : 1;
	}
	
	/**
	 * Always starts from the full joined query, so the result holds the base row together with
	 * whichever child rows exist for each matching marker.
	 */
	protected DataObject getDO(Criteria cri) throws DataAccessException {
		SelectQuery selectQuery = getDefSelectQuery();
		selectQuery.setCriteria(cri);
		return PersistenceHandler.getPersistence().get(selectQuery);
	}
	
	/**
	 * The device condition is on LCExtendedSyncDataHolder, so it needs the joins from
	 * getDefSelectQuery. Port and remote entries have no extended row, which leaves DEVICE_ID
	 * null, so they do not match a given deviceId.
	 */
	protected Criteria getBaseCriteria(Long collectorId, Long deviceId) {
		return getDeviceCriteria(deviceId).and(getCollectorCriteria(collectorId));
	}
	
	protected Criteria getCategoryCriteria(LCModifiedCategory category) {
		return new Criteria(Column.getColumn("LCSyncDataHolder", "CATEGORY"), category.getName(), QueryConstants.EQUAL);
	}
	
	protected Criteria getDeviceCriteria(Long deviceId) {
		return new Criteria(Column.getColumn("LCExtendedSyncDataHolder", "DEVICE_ID"), deviceId, QueryConstants.EQUAL);
	}
	
	protected Criteria getCollectorCriteria(Long collectorId) {
		return new Criteria(Column.getColumn("LCSyncDataHolder", "COLLECTOR_ID"), collectorId, QueryConstants.EQUAL);
	}
	
	/**
	 * afterMarker picks one of two comparison operators against markerId. The choice decides which
	 * side of the marker is kept.
	 */
	protected Criteria getMarkerCriteria(Long markerId, boolean afterMarker) {
		return new Criteria(Column.getColumn("LCSyncDataHolder", "MARKER_ID"), markerId, afterMarker ? 4 : 7);
	}

	
	/**
	 * The joins repeat those of getDefSelectQuery so that criteria built for reads can also be
	 * used here. Rows are deleted from LCSyncDataHolder only.
	 */
	protected void deleteOperation(DataObject dataObject, Criteria markerCriteria) throws DataAccessException {
		DeleteQuery deleteQuery = new DeleteQueryImpl("LCSyncDataHolder");
		deleteQuery.addJoin(new Join("LCSyncDataHolder", "LCPortSyncDataHolder", new String[] { "MARKER_ID" }, new String[] { "MARKER_ID" }, Join.LEFT_JOIN));
		deleteQuery.addJoin(new Join("LCSyncDataHolder", "LCRemoteAddonDeviceSyncDataHolder", new String[] { "MARKER_ID" }, new String[] { "MARKER_ID" }, Join.LEFT_JOIN));
		deleteQuery.addJoin(new Join("LCSyncDataHolder", "LCRemoteAppDeviceSyncDataHolder", new String[] { "MARKER_ID" }, new String[] { "MARKER_ID" }, Join.LEFT_JOIN));
		deleteQuery.addJoin(new Join("LCSyncDataHolder", "LCExtendedSyncDataHolder", new String[] { "MARKER_ID" }, new String[] { "MARKER_ID" }, Join.LEFT_JOIN));
		deleteQuery.addJoin(new Join("LCExtendedSyncDataHolder", "LCAppSyncDataHolder", new String[] { "MARKER_ID" }, new String[] { "MARKER_ID" }, Join.LEFT_JOIN));
		deleteQuery.addJoin(new Join("LCExtendedSyncDataHolder", "LCAddonSyncDataHolder", new String[] { "MARKER_ID" }, new String[] { "MARKER_ID" }, Join.LEFT_JOIN));
		deleteQuery.setCriteria(markerCriteria);
		PersistenceHandler.getPersistence().delete(deleteQuery);
	}	
	
	/**
	 * Only adds rows to the given DataObject and writes nothing itself. The caller has to persist
	 * that DataObject for the entry to be stored.
	 */
	protected void addOperation(DataObject dataObject, LCBaseSyncDataHolder lcSyncDataHolder) throws DataAccessException {
		// The base row is built first because every child row copies its MARKER_ID. That value is
		// the only link between a base row and its detail rows.
		Row baseSyncTableRow = new Row("LCSyncDataHolder");
		baseSyncTableRow.set("COLLECTOR_ID", lcSyncDataHolder.getCollectorId());
		baseSyncTableRow.set("CATEGORY", lcSyncDataHolder.getCategory().getName());
		baseSyncTableRow.set("OPERATION", lcSyncDataHolder.getOperation().getName());
		dataObject.addRow(baseSyncTableRow);

		if(lcSyncDataHolder instanceof LCPortSyncDataHolder) {
			Row portSyncTable = new Row("LCPortSyncDataHolder");
			portSyncTable.set("PORT_ID", ((LCPortSyncDataHolder)lcSyncDataHolder).getPortId());
			portSyncTable.set("MARKER_ID", baseSyncTableRow.get("MARKER_ID"));
			dataObject.addRow(portSyncTable);
		}
		else if(lcSyncDataHolder instanceof LCRemoteAddonDeviceSyncDataHolder) {
			Row remoteAddonSyncTableRow = new Row("LCRemoteAddonDeviceSyncDataHolder");
			remoteAddonSyncTableRow.set("MARKER_ID", baseSyncTableRow.get("MARKER_ID"));
			remoteAddonSyncTableRow.set("DEVICE_ID", ((LCRemoteAddonDeviceSyncDataHolder)lcSyncDataHolder).getDeviceId());
			remoteAddonSyncTableRow.set("SECURITY_ID", ((LCRemoteAddonDeviceSyncDataHolder)lcSyncDataHolder).getSecurityId());
			dataObject.addRow(remoteAddonSyncTableRow);
		}
		else if(lcSyncDataHolder instanceof LCRemoteAppDeviceSyncDataHolder) {
			Row remoteApponSyncTableRow = new Row("LCRemoteAppDeviceSyncDataHolder");
			remoteApponSyncTableRow.set("MARKER_ID", baseSyncTableRow.get("MARKER_ID"));
			remoteApponSyncTableRow.set("DEVICE_ID", ((LCRemoteAppDeviceSyncDataHolder)lcSyncDataHolder).getDeviceId());
			remoteApponSyncTableRow.set("FORMAT_ID", ((LCRemoteAppDeviceSyncDataHolder)lcSyncDataHolder).getFormatId());
			dataObject.addRow(remoteApponSyncTableRow);
		}
		else {
			Row deviceSyncTableRow = new Row("LCExtendedSyncDataHolder");
			deviceSyncTableRow.set("DEVICE_ID", ((LCDeviceSyncDataHolder)lcSyncDataHolder).getDeviceId());
			deviceSyncTableRow.set("MARKER_ID", baseSyncTableRow.get("MARKER_ID"));
			dataObject.addRow(deviceSyncTableRow);
			
			// App and addon detail rows come in addition to the extended row. getDefSelectQuery
			// reaches them only through LCExtendedSyncDataHolder, so without that row they would
			// not be read back.
			if(lcSyncDataHolder instanceof LCAppSyncDataHolder) {
				Row appSyncTableRow = new Row("LCAppSyncDataHolder");
				appSyncTableRow.set("MARKER_ID", baseSyncTableRow.get("MARKER_ID"));
				appSyncTableRow.set("FORMAT_ID", ((LCAppSyncDataHolder)lcSyncDataHolder).getFormatId());
				dataObject.addRow(appSyncTableRow);
			}
			else if(lcSyncDataHolder instanceof LCAddonSyncDataHolder) {
				Row addonSyncTableRow = new Row("LCAddonSyncDataHolder");
				addonSyncTableRow.set("MARKER_ID", baseSyncTableRow.get("MARKER_ID"));
				addonSyncTableRow.set("SECURITY_ID", ((LCAddonSyncDataHolder)lcSyncDataHolder).getSecurityId());
				dataObject.addRow(addonSyncTableRow);
			}
		}
	}

	
	
	
	/**
	 * Each concrete handler supplies its own write for one holder and its own JSON gathering for a
	 * collector and device pair.
	 */
	public abstract void addToDB(LCBaseSyncDataHolder lcSyncDataHolder) throws DataAccessException;
	public abstract JSONArray collectSyncData(Long collectorId, Long deviceId);
	
	/**
	 * Maps each category to its handler's getInstance. Any category not listed in the switch
	 * returns null, so callers must check the result before using it.
	 */
	public static LCBaseSyncHandler getInstance(LCModifiedCategory category) {
		switch (category) {
			case DEVICE: 
				return LCDeviceSyncHandler.getInstance();
			case FILTER: 
				return LCFilterSyncHandler.getInstance();
			case ADDON: 
				return LCAddonSyncHandler.getInstance();
			case FIM: 
				return LCFIMSyncHandler.getInstance();
			case APPLICATION: 
				return LCAppSyncHandler.getInstance();
			case SYSLOG_PORTS: 
				return LCPortSyncHandler.getInstance();
			case REMOTE_ADDON_DEVICE: 
				return LCRemoteAddonDeviceSyncHandler.getInstance();
			case REMOTE_APP_DEVICE: 
				return LCRemoteAppDeviceSyncHandler.getInstance();
		}
		return null;
	}

	/**
	 * Left joins keep every base row even when it has no detail row in a table; the columns from a
	 * missing table come back null. App and addon tables hang off LCExtendedSyncDataHolder, and
	 * the other detail tables hang off the base table.
	 */
	protected SelectQuery getDefSelectQuery() {
		SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("LCSyncDataHolder"));
		selectQuery.addJoin(new Join("LCSyncDataHolder", "LCPortSyncDataHolder", new String[] { "MARKER_ID" }, new String[] { "MARKER_ID" }, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("LCSyncDataHolder", "LCRemoteAddonDeviceSyncDataHolder", new String[] { "MARKER_ID" }, new String[] { "MARKER_ID" }, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("LCSyncDataHolder", "LCRemoteAppDeviceSyncDataHolder", new String[] { "MARKER_ID" }, new String[] { "MARKER_ID" }, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("LCSyncDataHolder", "LCExtendedSyncDataHolder", new String[] { "MARKER_ID" }, new String[] { "MARKER_ID" }, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("LCExtendedSyncDataHolder", "LCAppSyncDataHolder", new String[] { "MARKER_ID" }, new String[] { "MARKER_ID" }, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("LCExtendedSyncDataHolder", "LCAddonSyncDataHolder", new String[] { "MARKER_ID" }, new String[] { "MARKER_ID" }, Join.LEFT_JOIN));
		// All columns of all seven tables are selected, so a subclass can read any detail row from
		// the returned DataObject without running a second query.
		selectQuery.addSelectColumn(Column.getColumn("LCSyncDataHolder", "*"));
		selectQuery.addSelectColumn(Column.getColumn("LCExtendedSyncDataHolder", "*"));
		selectQuery.addSelectColumn(Column.getColumn("LCAppSyncDataHolder", "*"));
		selectQuery.addSelectColumn(Column.getColumn("LCAddonSyncDataHolder", "*"));
		selectQuery.addSelectColumn(Column.getColumn("LCPortSyncDataHolder", "*"));
		selectQuery.addSelectColumn(Column.getColumn("LCRemoteAddonDeviceSyncDataHolder", "*"));
		selectQuery.addSelectColumn(Column.getColumn("LCRemoteAppDeviceSyncDataHolder", "*"));

		return selectQuery;
	}
	
	/**
	 * Deletes every sync row of the collector. When difference is set, only markers LESS_THAN
	 * it are removed. A null collectorId is passed through as is.
	 */
	public static void deleteOldSyncInfo(Long difference, Long collectorId) {
		Criteria cri = new Criteria(Column.getColumn("LCSyncDataHolder", "COLLECTOR_ID"), collectorId, QueryConstants.EQUAL);
		// For example, a difference of 100 removes markers up to 99 for the collector and keeps
		// marker 100 and above.
		if(difference != null) {
			cri = cri.and(new Criteria(Column.getColumn("LCSyncDataHolder", "MARKER_ID"), difference, QueryConstants.LESS_THAN));
		}
		// The delete runs against LCSyncDataHolder alone, with no joins, unlike deleteOperation.
		// DataAccessException is not declared here, so whatever ITSFDBUtil does with a failure is
		// hidden from callers.
		ITSFDBUtil.deleteExistingRows("LCSyncDataHolder", cri);
	}
	
}
