/*
 * Reads file integrity monitoring data for log collectors. getFIMDetail finds a device's FIM store
 * on one collector and shapes it as FORMAT_ID plus STORE_INFO. getCollectorAuthDetails copies the
 * collector's credential into a JSON object. Both methods keep no state, log any failure and
 * return null or an empty object instead of throwing.
 */
package com.calvodex.itsf.onpremise;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.credential.HostCredential;
import com.calvodex.itsf.common.factory.FIMBase;
import com.calvodex.itsf.common.logcollection.logcollector.ITSFLogCollectorUtil;
import com.calvodex.itsf.common.logcollection.logcollector.LogCollectorDetails;
import com.calvodex.itsf.common.logsource.constants.LogCollectionStatus;
import com.calvodex.itsf.common.logsource.constants.LogFormatConstants;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * File integrity monitoring details sent to log collectors (FIM_IMPL).
 */
public class FIMImpl implements FIMBase {

	private static final Logger LOGGER = Logger.getLogger(FIMImpl.class.getName());

	/**
	 * The FIM store of the device on this collector, in the form of the other stores (FORMAT_ID,
	 * STORE_INFO); null when the device has no FIM store on the collector or it is disabled.
	 */
	@Override
	public JSONObject getFIMDetail(Long collectorID, Long deviceID) {
		try {
			// The inner join keeps only collections that have a configured format row. The
			// criteria then narrow them to this device, the FIM format and this collector, and
			// leave out collections whose last status is DISABLED.
			SelectQuery query = new SelectQueryImpl(Table.getTable("ELAConfiguredLogCollection"));
			query.addJoin(new Join("ELAConfiguredLogCollection", "ELAConfiguredLogFormats", new String[] { "FORMAT_CONFIG_ID" }, new String[] { "FORMAT_CONFIG_ID" }, Join.INNER_JOIN));
			query.addSelectColumn(Column.getColumn("ELAConfiguredLogCollection", "*"));
			query.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "*"));
			Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceID, QueryConstants.EQUAL);
			criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), LogFormats.getFormatID(LogFormatConstants.FIM), QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogCollection", "COLLECTOR_ID"), collectorID, QueryConstants.EQUAL));
			criteria = criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogCollection", "LAST_COLLECTION_STATUS"), LogCollectionStatus.DISABLED.getStatus(), QueryConstants.NOT_EQUAL));
			query.setCriteria(criteria);
			DataObject dobj = PersistenceHandler.getPersistence().get(query);
			// With no matching row the table is absent from the result, so a device without a FIM
			// store and one whose store is disabled both give null.
			if (!dobj.containsTable("ELAConfiguredLogCollection")) {
				return null;
			}
			// If several collections match, only the first row is used; the query sets no order.
			Row collection = dobj.getFirstRow("ELAConfiguredLogCollection");
			JSONObject storeInfo = new JSONObject();
			// STORE_ID is the collection's COLLECTION_CONFIG_ID, not an id of the format row.
			storeInfo.put("STORE_ID", collection.get("COLLECTION_CONFIG_ID"));
			storeInfo.put("STATUS_CODE", collection.get("STATUS_CODE"));
			storeInfo.put("LAST_MSG_TIME", collection.get("LAST_MSG_TIME"));
			storeInfo.put("LAST_COLLECTION_STATUS", collection.get("LAST_COLLECTION_STATUS"));
			JSONObject fimDetail = new JSONObject();
			// The criteria force this value to be the FIM format id.
			fimDetail.put("FORMAT_ID", dobj.getFirstValue("ELAConfiguredLogFormats", "FORMAT_ID"));
			fimDetail.put("STORE_INFO", storeInfo);
			return fimDetail;
		}
		catch (Exception e) {
			// A query failure also returns null, so callers cannot tell an error from a device
			// with no store.
			LOGGER.log(Level.INFO, "Unable to read the FIM store of device " + deviceID, e);
			return null;
		}
	}

	/**
	 * The account the collector watches files with: the credential of the collector (DOMAIN,
	 * USERNAME, PASSWORD); empty when it has none.
	 */
	@Override
	public JSONObject getCollectorAuthDetails(Long collectorID) {
		// The object stays empty when there is no collector details, no credential or a blank user
		// name.
		JSONObject auth = new JSONObject();
		try {
			LogCollectorDetails details = ITSFLogCollectorUtil.getCollectorDetails(collectorID);
			HostCredential credential = details == null ? null : details.getCredential();
			if (credential != null && credential.getUserName() != null && !credential.getUserName().isEmpty()) {
				// With org.json, putting a null domain or password removes that key, so those keys
				// can be absent even when USERNAME is set.
				auth.put("DOMAIN", credential.getDomain());
				auth.put("USERNAME", credential.getUserName());
				auth.put("PASSWORD", credential.getPassword());
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.INFO, "Unable to read the credential of collector " + collectorID, e);
		}
		return auth;
	}
}
