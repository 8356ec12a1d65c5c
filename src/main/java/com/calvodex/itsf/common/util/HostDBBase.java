package com.calvodex.itsf.common.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Persistence operations on hosts and their cached details.
 */
public interface HostDBBase {

	/**
	 * Used to add or update the hosts details in HostsCache table.
	 */
	boolean addOrUpdateHostsCache(DataObject domainDBdo);

	/**
	 * Used to update the synchronization status of the host.
	 * @param syncStatus
	 */
	void synchronizeNow(String syncStatus, boolean isPersistent);

	/**
	 * Used to update host details.
	 * @param domainDo
	 * @param criteria
	 * @param domainManagerId
	 * @param update
	 * @throws Exception
	 */
	void updateHost(DataObject domainDo, Row criteria, Integer domainManagerId, boolean... update) throws Exception;

	/**
	 * Builds, without applying it, the data to delete, selected by sync status or by host ids.
	 */
	DataObject getDeleteDataObject(String syncStatus, boolean... isPersistent) throws Exception;

	DataObject getDeleteDataObject(Long[] hostId, boolean... isPersistent) throws Exception;
}
