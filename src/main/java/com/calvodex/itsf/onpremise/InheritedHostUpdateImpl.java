package com.calvodex.itsf.onpremise;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.factory.InheritedHostUpdate;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Changes the log collection status of inherited hosts, the hosts another product shares with this
 * server (INHERITEDHOST_IMPL).
 */
public class InheritedHostUpdateImpl implements InheritedHostUpdate {

	private static final Logger LOGGER = Logger.getLogger(InheritedHostUpdateImpl.class.getName());

	/**
	 * Sets LOG_COLLECTION_STATUS to opType on every HostDetails row of agentDetails and writes them
	 * in one update. Returns null when done, or the resource key of the error message.
	 */
	@Override
	public String inheritedHostBatchupdate(DataObject agentDetails, Integer opType) {
		try {
			Iterator<?> itr = agentDetails.getRows("HostDetails");
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				row.set("LOG_COLLECTION_STATUS", opType);
				// updateRow only marks the row. If the update below fails, the rows keep opType in
				// memory although nothing was written.
				agentDetails.updateRow(row);
			}
			PersistenceHandler.getPersistence().update(agentDetails);
			return null;
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Unable to change the status of inherited hosts", e);
			// A resource key, not message text, so the caller can localise it.
			return "ember_failed";
		}
	}
}
