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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The hosts cache of this server (HOSTDB_IMPL): the display name of every host that was added,
 * changed or deleted through the log source code, kept in memory by HOST_ID.
 * <p>
 * Changes are recorded as dirty host ids and applied by synchronizeNow, which reads the hosts back
 * from the database, so the cache never holds values that were not committed.
 */
public class HostDBImpl implements HostDBBase {

	private static final Logger LOGGER = Logger.getLogger(HostDBImpl.class.getName());

	/**
	 * HOST_ID to DISPLAY_NAME of the hosts known to the cache.
	 */
	private static final Map<Long, String> HOSTS_CACHE = new ConcurrentHashMap<>();

	/**
	 * Hosts changed since the last synchronizeNow.
	 */
	private static final Set<Long> DIRTY_HOSTS = ConcurrentHashMap.newKeySet();

	/**
	 * Removes one host from the cache, for example after its display name changed.
	 */
	static void removeFromCache(Long hostId) {
		if (hostId != null) {
			HOSTS_CACHE.remove(hostId);
			DIRTY_HOSTS.add(hostId);
		}
	}

	@Override
	public boolean addOrUpdateHostsCache(DataObject domainDBdo) {
		try {
			if (domainDBdo == null || !domainDBdo.containsTable("Hosts")) {
				return false;
			}
			Iterator<?> itr = domainDBdo.getRows("Hosts");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				Long hostId = (Long) row.get("HOST_ID");
				if (hostId != null) {
					// The caller may not have committed the row yet; the value is read back from the
					// database on the next synchronizeNow.
					DIRTY_HOSTS.add(hostId);
				}
			}
			return true;
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Unable to add hosts to the hosts cache", e);
			return false;
		}
	}

	@Override
	public void synchronizeNow(String syncStatus, boolean isPersistent) {
		List<Long> hostIds = new ArrayList<>(DIRTY_HOSTS);
		if (hostIds.isEmpty()) {
			return;
		}
		DIRTY_HOSTS.removeAll(hostIds);
		try {
			Criteria criteria = new Criteria(Column.getColumn("Hosts", "HOST_ID"), hostIds.toArray(new Long[hostIds.size()]), QueryConstants.IN);
			DataObject dobj = PersistenceHandler.getPersistence().get("Hosts", criteria);
			Set<Long> existing = new HashSet<>();
			Iterator<?> itr = dobj.getRows("Hosts");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				Long hostId = (Long) row.get("HOST_ID");
				existing.add(hostId);
				String displayName = (String) row.get("DISPLAY_NAME");
				HOSTS_CACHE.put(hostId, displayName != null ? displayName : String.valueOf(row.get("HOST_NAME")));
			}
			// Hosts that are gone from the database are gone from the cache too.
			for (Long hostId : hostIds) {
				if (!existing.contains(hostId)) {
					HOSTS_CACHE.remove(hostId);
				}
			}
			LOGGER.log(Level.FINE, "Hosts cache synchronized for {0}: {1} host(s)", new Object[] { syncStatus, hostIds.size() });
		}
		catch (Exception e) {
			// The ids stay dirty so the next call tries again.
			DIRTY_HOSTS.addAll(hostIds);
			LOGGER.log(Level.INFO, "Unable to synchronize the hosts cache for " + syncStatus, e);
		}
	}

	/**
	 * Sets the log collection status on the given HostDetails row of domainDo; the caller writes
	 * domainDo back after its loop.
	 */
	@Override
	public void updateHost(DataObject domainDo, Row hostDetailsRow, Integer status, boolean... update) throws Exception {
		hostDetailsRow.set("LOG_COLLECTION_STATUS", status);
		domainDo.updateRow(hostDetailsRow);
		DIRTY_HOSTS.add((Long) hostDetailsRow.get("HOST_ID"));
	}

	/**
	 * hostIds is a comma separated list of HOST_ID values.
	 */
	@Override
	public DataObject getDeleteDataObject(String hostIds, boolean... isPersistent) throws Exception {
		List<Long> ids = new ArrayList<>();
		for (String id : hostIds.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(Long.valueOf(id.trim()));
			}
		}
		return getDeleteDataObject(ids.toArray(new Long[ids.size()]), isPersistent);
	}

	/**
	 * The Hosts rows of the given ids with their HostDetails rows; the rows are removed by the post
	 * delete actions, and the cache forgets them on the next synchronizeNow.
	 */
	@Override
	public DataObject getDeleteDataObject(Long[] hostId, boolean... isPersistent) throws Exception {
		SelectQueryImpl query = new SelectQueryImpl(Table.getTable("Hosts"));
		query.addSelectColumn(Column.getColumn("Hosts", "*"));
		query.addSelectColumn(Column.getColumn("HostDetails", "*"));
		query.addJoin(new Join("Hosts", "HostDetails", new String[] { "HOST_ID" }, new String[] { "HOST_ID" }, Join.LEFT_JOIN));
		query.setCriteria(new Criteria(Column.getColumn("Hosts", "HOST_ID"), hostId, QueryConstants.IN));
		DataObject dobj = PersistenceHandler.getPersistence().get(query);
		for (Long id : hostId) {
			DIRTY_HOSTS.add(id);
		}
		return dobj;
	}
}
