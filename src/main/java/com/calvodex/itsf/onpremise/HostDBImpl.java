package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.util.HostDBBase;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.calvodex.itsf.common.util.StringUtil;

/**
 * Host changes of this server (HOSTDB_IMPL). The Hosts table is the only record of the hosts: no
 * line of the program reads a hosts cache, so there is none to add to or to synchronize.
 */
public class HostDBImpl implements HostDBBase {

	/**
	 * Reports success without touching domainDBdo, since there is no cache to write to.
	 */
	@Override
	public boolean addOrUpdateHostsCache(DataObject domainDBdo) {
		return true;
	}

	@Override
	public void synchronizeNow(String syncStatus, boolean isPersistent) {
	}

	/**
	 * Sets the log collection status on the given HostDetails row of domainDo; the caller writes
	 * domainDo back after its loop.
	 */
	@Override
	public void updateHost(DataObject domainDo, Row hostDetailsRow, Integer status, boolean... update) throws Exception {
		hostDetailsRow.set("LOG_COLLECTION_STATUS", status);
		// updateRow only marks the row as changed inside domainDo; nothing reaches the database
		// until the caller writes domainDo.
		domainDo.updateRow(hostDetailsRow);
	}

	/**
	 * hostIds is a comma separated list of HOST_ID values.
	 */
	@Override
	public DataObject getDeleteDataObject(String hostIds, boolean... isPersistent) throws Exception {
		// isPersistent is passed on unchanged; the array overload does not read it.
		return getDeleteDataObject(StringUtil.stringToLongArray(hostIds, ","), isPersistent);
	}

	/**
	 * The Hosts rows of the given ids with their HostDetails rows; the rows are removed by the post
	 * delete actions.
	 */
	@Override
	public DataObject getDeleteDataObject(Long[] hostId, boolean... isPersistent) throws Exception {
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Hosts"));
		query.addSelectColumn(Column.getColumn("Hosts", "*"));
		query.addSelectColumn(Column.getColumn("HostDetails", "*"));
		// LEFT_JOIN keeps a Hosts row that has no HostDetails row, so such a host is still
		// returned for deletion.
		query.addJoin(new Join("Hosts", "HostDetails", new String[] { "HOST_ID" }, new String[] { "HOST_ID" }, Join.LEFT_JOIN));
		// Only the listed ids are matched; ids with no Hosts row add nothing to the result.
		query.setCriteria(new Criteria(Column.getColumn("Hosts", "HOST_ID"), hostId, QueryConstants.IN));
		return PersistenceHandler.getPersistence().get(query);
	}
}
