/*
 * Writes status and bookmark data that a collector agent reports as JSON into persistence tables,
 * using static methods and no state beyond the logger. handleHostDetailsSync loads one host with
 * its details and node-info rows, edits them and writes them back together.
 * handleLogCollectionSync walks each configured collection type: it sends store status through
 * updateStoreInfo, and for Windows source files it either updates them by id or name or inserts
 * them. handleCollectorDetailsSync and handleCommonDataSync update collector status and version,
 * log-type mappings and syslog port status. Most single-row updates go through updateDB, which
 * logs failures instead of throwing.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreUtil;
import com.calvodex.itsf.common.logsource.constants.LogCollectionStatus;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to maintain utility methods for handling synchronization of Agent data into the Database.
 * 
 */
public class LCSyncUtil {
	
	/**
	 * Every failure this class catches is logged here at INFO level, and only the message is
	 * recorded.
	 */
	private static final Logger LOGGER = Logger.getLogger(LCSyncUtil.class.getName());
	/**
	 * Method to handle Database synchronization for Host Details
	 * @param device
	 * @param devID
	 * @throws JSONException, DataAccessException
	 */
	public static void handleHostDetailsSync(final JSONObject device, final Long devID) throws JSONException, DataAccessException {
		// getJSONObject throws JSONException when DEVICEIDENTITY is absent, so nothing is read
		// from the database for such a payload.
		final JSONObject identity = device.getJSONObject("DEVICEIDENTITY");
		SelectQuery sq = new SelectQueryImpl(Table.getTable("Hosts"));
		sq.addSelectColumn(Column.getColumn("Hosts", "*"));
		sq.addSelectColumn(Column.getColumn("HostDetails", "*"));
		sq.addSelectColumn(Column.getColumn("ELANetworkNodeInfo", "*"));
		// This selects the one host with HOST_ID equal to devID.
		sq.setCriteria(new Criteria(Column.getColumn("Hosts", "HOST_ID"), devID, QueryConstants.EQUAL));
		// Inner joins are used for both joins so the host row comes back together with its details
		// and node info rows.
		sq.addJoin(new Join("Hosts", "HostDetails", new String[] { "HOST_ID" }, new String[] { "HOST_ID" }, Join.INNER_JOIN));
		sq.addJoin(new Join("Hosts", "ELANetworkNodeInfo", new String[] { "NODE_INFO_ID" }, new String[] { "NODE_INFO_ID" }, Join.INNER_JOIN));
		// The three rows read below are changed in place, then written back in one update call at
		// the end of the method.
		final DataObject dObj = PersistenceHandler.getPersistence().get(sq);
		final Row nodeRow = dObj.getFirstRow("ELANetworkNodeInfo");
		final Row devRow = dObj.getFirstRow("Hosts");
		final Row devDetRow = dObj.getFirstRow("HostDetails");
		// OS fills both the node-info OS and the details SUBTYPE, but a SUB_TYPE key handled later
		// overwrites SUBTYPE because it is set afterwards.
		if (identity.has("OS")) {
			final String os = identity.getString("OS");
			nodeRow.set("OS", os);
			devDetRow.set("SUBTYPE", os);
		}
		// The address is stored in two places, the node-info row and the host row, so the two stay
		// equal after a sync.
		if (identity.has("IPADDRESS")) {
			final String ipAddress = identity.getString("IPADDRESS");
			nodeRow.set("IPADDRESS", ipAddress);
			devRow.set("HOST_IPADDRESS", ipAddress);
		}
		if (identity.has("STATUS")) {
			devDetRow.set("STATUS", identity.get("STATUS"));
		}
		if (identity.has("LOG_COLLECTION_STATUS")) {
			// Reconcile the stored status with the one reported by the Agent
			final LogCollectionStatus logCollectionStatusInDB = LogCollectionStatus.getStatus(((Integer)devDetRow.get("LOG_COLLECTION_STATUS")).intValue());
			final LogCollectionStatus logCollectionStatus = LogCollectionStatus.getStatus(identity.getInt("LOG_COLLECTION_STATUS"));
			// The stored state decides whether the agent value is taken: from SCANNING or
			// CONFIGURE_LOGFWD the agent value is copied, from the three monitoring states only
			// two agent values are acted on, and any other stored state is kept.
			if (logCollectionStatusInDB == LogCollectionStatus.SCANNING) {
				devDetRow.set("LOG_COLLECTION_STATUS", identity.get("LOG_COLLECTION_STATUS"));
			}
			else if (logCollectionStatusInDB == LogCollectionStatus.DEVICE_NOT_MONITORED || logCollectionStatusInDB == LogCollectionStatus.DEVICE_MONITORING || logCollectionStatusInDB == LogCollectionStatus.ENABLED) {
				// An agent report of DEVICE_MONITORING is stored as ENABLED. For example, with
				// ENABLED stored and DEVICE_MONITORING reported, the row stays ENABLED; with
				// DEVICE_NOT_MONITORED reported, that value is copied.
				if (logCollectionStatus == LogCollectionStatus.DEVICE_MONITORING) {
					devDetRow.set("LOG_COLLECTION_STATUS", LogCollectionStatus.ENABLED.getStatus());
				}
				else if (logCollectionStatus == LogCollectionStatus.DEVICE_NOT_MONITORED) {
					devDetRow.set("LOG_COLLECTION_STATUS", identity.get("LOG_COLLECTION_STATUS"));
				}
			}
			else if (logCollectionStatusInDB == LogCollectionStatus.CONFIGURE_LOGFWD) {
				devDetRow.set("LOG_COLLECTION_STATUS", identity.get("LOG_COLLECTION_STATUS"));
			}
		}
		// A zero timestamp counts as absent and leaves the stored value alone. LAST_MSG_TIME is
		// stored as a string, while LAST_SCAN_TIME below is stored as a long.
		if (identity.has("LASTMSGTIME") && identity.getLong("LASTMSGTIME") != 0L) {
			devDetRow.set("LAST_MSG_TIME", String.valueOf(identity.get("LASTMSGTIME")));
		}
		if (identity.has("LAST_SCAN_TIME") && identity.getLong("LAST_SCAN_TIME") != 0L) {
			devDetRow.set("LAST_SCAN_TIME", identity.getLong("LAST_SCAN_TIME"));
		}
		// This runs after the OS step, so when both keys are present SUB_TYPE is the value that
		// ends up in SUBTYPE.
		if (identity.has("SUB_TYPE")) {
			devDetRow.set("SUBTYPE", identity.get("SUB_TYPE"));
		}
		// Each row is marked as updated before the single persistence update call, which writes
		// all three rows.
		dObj.updateRow(devDetRow);
		dObj.updateRow(devRow);
		dObj.updateRow(nodeRow);
		PersistenceHandler.getPersistence().update(dObj);
	}
	/**
	 * Method to handle Database synchronization for Log collection details
	 * @param device
	 * @param devID
	 * @throws JSONException
	 */
	public static void handleLogCollectionSync(final JSONObject device, final Long devID) throws JSONException {
		// Each key names a collection type. Keys not matched by the switch are skipped, and the
		// order of visits follows JSONObject.keys.
		final JSONObject configcolns = device.getJSONObject("CONFIGUREDCOLLECTIONS");
		final Iterator<?> itr2 = configcolns.keys();
		while (itr2.hasNext()) {
			String logCol = (String) itr2.next();
			switch (logCol) {
			// For Windows the store status is synced first, then each reported source file
			// bookmark.
			case "WINDOWS": {
				final JSONObject logColJson = configcolns.getJSONObject(logCol);
				if (logColJson.has("STORE_INFO")) {
					final JSONObject storeInfo = logColJson.getJSONObject("STORE_INFO");
					updateStoreInfo(storeInfo);
				}
				if (logColJson.has("SOURCE_FILE")) {
					final JSONArray array = logColJson.getJSONArray("SOURCE_FILE");
					for (int length = array.length(), i = 0; i < length; ++i) {
						final JSONObject obj1 = array.getJSONObject(i);
						// A source is found by SOURCE_FILE_ID when one is given, and otherwise by
						// name. An entry with neither key is skipped. Of the three bookmark
						// columns, only those present are set, and updateDB sends nothing when
						// none is.
						if (obj1.has("SOURCE_FILE_ID")) {
							final Long sourceID = (Long) obj1.getLong("SOURCE_FILE_ID");
							final UpdateQuery uq = new UpdateQueryImpl("ELAEVTSourceFileConfig");
							uq.setCriteria(new Criteria(Column.getColumn("ELAEVTSourceFileConfig", "SOURCE_FILE_ID"), sourceID, QueryConstants.EQUAL));
							if (obj1.has("LASTMSGTIME")) {
								uq.setUpdateColumn("LASTMSGTIME", obj1.get("LASTMSGTIME"));
							}
							if (obj1.has("RECORD_ID")) {
								uq.setUpdateColumn("RECORD_ID", obj1.get("RECORD_ID"));
							}
							if (obj1.has("LASTMSGTIMESTRING")) {
								uq.setUpdateColumn("LASTMSGTIMESTRING", obj1.get("LASTMSGTIMESTRING"));
							}
							updateDB(uq);
						}
						else if (obj1.has("SOURCE_FILE")) {
							try {
								final DataObject dObj = PersistenceHandler.getPersistence().constructDataObject();
								final Long storeID = LogStoreUtil.getParentLogStoreID(devID, LogFormats.getFormatID("Windows"));
								if (storeID != null) {
									Criteria criteria = new Criteria(Column.getColumn("ELAEVTSourceFileConfig", "SOURCE_FILE"), obj1.getString("SOURCE_FILE"), QueryConstants.EQUAL);
									criteria = criteria.and(new Criteria(Column.getColumn("ELAEVTSourceFileConfig", "STORE_ID"), storeID, QueryConstants.EQUAL));
									// A count above zero means the same name and store criteria
									// can be reused directly as the update criteria.
									if (DBUtilHandler.getCountInt("ELAEVTSourceFileConfig", criteria) > 0) {
										final UpdateQuery uq2 = new UpdateQueryImpl("ELAEVTSourceFileConfig");
										uq2.setCriteria(criteria);
										if (obj1.has("LASTMSGTIME")) {
											uq2.setUpdateColumn("LASTMSGTIME", obj1.get("LASTMSGTIME"));
										}
										if (obj1.has("RECORD_ID")) {
											uq2.setUpdateColumn("RECORD_ID", obj1.get("RECORD_ID"));
										}
										if (obj1.has("LASTMSGTIMESTRING")) {
											uq2.setUpdateColumn("LASTMSGTIMESTRING", obj1.get("LASTMSGTIMESTRING"));
										}
										updateDB(uq2);
									}
									else {
										// The new row carries the store id, the file name and
										// whichever bookmark fields the agent sent, and it is
										// added through the data object built at the start of the
										// try.
										final Row newSource = new Row("ELAEVTSourceFileConfig");
										newSource.set("STORE_ID", storeID);
										newSource.set("SOURCE_FILE", obj1.getString("SOURCE_FILE"));
										if (obj1.has("LASTMSGTIME")) {
											newSource.set("LASTMSGTIME", obj1.get("LASTMSGTIME"));
										}
										if (obj1.has("RECORD_ID")) {
											newSource.set("RECORD_ID", obj1.get("RECORD_ID"));
										}
										if (obj1.has("LASTMSGTIMESTRING")) {
											newSource.set("LASTMSGTIMESTRING", obj1.get("LASTMSGTIMESTRING"));
										}
										dObj.addRow(newSource);
										PersistenceHandler.getPersistence().add(dObj);
									}
								}
								else {
									// With no parent store there is nothing to attach the file to,
									// so the entry is logged and the loop moves on.
									LCSyncUtil.LOGGER.log(Level.INFO, "Store Id is null for device {0} So skipping Logtype {1}", new Object[] { devID, obj1.getString("SOURCE_FILE") });
								}
							}
							catch (DataAccessException e) {
								LCSyncUtil.LOGGER.info("Exception while adding new Source file from Agent");
							}
						}
					}
				}
				break;
			}
			// These three types carry only store status, so they share the store-info handling and
			// have no per-file step.
			case "SYSLOG":
			case "APPLICATION":
			case "FIM": {
				final JSONObject logColJson = configcolns.getJSONObject(logCol);
				if (logColJson.has("STORE_INFO")) {
					final JSONObject storeInfo = logColJson.getJSONObject("STORE_INFO");
					updateStoreInfo(storeInfo);
					break;
				}
				break;
			}
			// The ADDON value is an array, not an object. JSONObject.get throws when ADDONID or
			// LASTMSGTIME is missing, and that ends the whole call, leaving the remaining keys
			// unprocessed.
			case "ADDON": {
				final JSONArray addonJsonArray = configcolns.getJSONArray(logCol);
				for (int i = 0; i < addonJsonArray.length(); ++i) {
					final JSONObject addOn = addonJsonArray.getJSONObject(i);
					final UpdateQuery uq3 = new UpdateQueryImpl("SyslogAddons");
					uq3.setCriteria(new Criteria(Column.getColumn("SyslogAddons", "ADDONID"), addOn.get("ADDONID"), QueryConstants.EQUAL));
					uq3.setUpdateColumn("LASTMSGTIME", addOn.get("LASTMSGTIME"));
					updateDB(uq3);
				}
				break;
			}
			}
		}
	}
	/**
	 * Method to update Log Store Table based on the details received from Agent
	 * @param storeInfo
	 */
	public static void updateStoreInfo(final JSONObject storeInfo) {
		// Errors here, including a missing STORE_ID, are caught and logged, so a bad store entry
		// never stops the calling loop. STORE_ID is matched against COLLECTION_CONFIG_ID.
		try {
			boolean isUpdateNeeded = false;
			final UpdateQuery uq = new UpdateQueryImpl("ELAConfiguredLogCollection");
			final Long storeID = storeInfo.getLong("STORE_ID");
			uq.setCriteria(new Criteria(Column.getColumn("ELAConfiguredLogCollection", "COLLECTION_CONFIG_ID"), storeID, QueryConstants.EQUAL));
			if (storeInfo.has("STATUS_CODE")) {
				uq.setUpdateColumn("STATUS_CODE", storeInfo.get("STATUS_CODE"));
				isUpdateNeeded = true;
			}
			if (storeInfo.has("LAST_MSG_TIME")) {
				uq.setUpdateColumn("LAST_MSG_TIME", storeInfo.get("LAST_MSG_TIME"));
				isUpdateNeeded = true;
			}
			if (storeInfo.has("LAST_COLLECTION_STATUS")) {
				uq.setUpdateColumn("LAST_COLLECTION_STATUS", storeInfo.get("LAST_COLLECTION_STATUS"));
				isUpdateNeeded = true;
			}
			// When none of the three keys is present, no query is issued.
			if (isUpdateNeeded) {
				updateDB(uq);
			}
		}
		catch (Exception e) {
			LCSyncUtil.LOGGER.log(Level.INFO, "Exception ocurred while updating log store info {0}", e.getMessage());
		}
	}
	/**
	 * Method to handle Database synchronization for Collector Details
	 * @param reqJsonObject
	 * @param colID
	 * @throws JSONException
	 */
	public static void handleCollectorDetailsSync(final JSONObject reqJsonObject, final Long colID) throws JSONException {
		// COLLECTOR_INFO is required. Status and version go to two different tables in separate
		// updates, and because updateDB catches its own failures, a failed status write does not
		// stop the version write.
		final JSONObject data = reqJsonObject.getJSONObject("COLLECTOR_INFO");
		if (data.has("LCSTATUS")) {
			final UpdateQuery uq = new UpdateQueryImpl("ELALogCollectors");
			uq.setCriteria(new Criteria(Column.getColumn("ELALogCollectors", "COLLECTOR_ID"), colID, QueryConstants.EQUAL));
			uq.setUpdateColumn("STATUS", data.getInt("LCSTATUS"));
			updateDB(uq);
		}
		if (data.has("VERSION")) {
			final UpdateQuery uq = new UpdateQueryImpl("ELALogCollectorExtndInfo");
			uq.setCriteria(new Criteria(Column.getColumn("ELALogCollectorExtndInfo", "COLLECTOR_ID"), colID, QueryConstants.EQUAL));
			uq.setUpdateColumn("VERSION", data.getString("VERSION"));
			updateDB(uq);
		}
	}
	/**
	 * Method to update DB
	 * @param uq
	 * @return false if the update failed, true otherwise
	 */
	private static boolean updateDB(final UpdateQuery uq) {
		try {
			if (uq.getUpdateColumns().size() > 0) {
				PersistenceHandler.getPersistence().update(uq);
			}
			return true;
		}
		catch (Exception e) {
			LCSyncUtil.LOGGER.info("Exception While updating DB from Agent");
			return false;
		}
	}
	
	/**
	 * <P>
	 * Method to update common data(LOGTYPE,SYSLOG PORT) tables using Agent data
	 * </P>
	 * @param lgCnInfo
	 * @param colID
	 * @throws JSONException
	 */
	public static void handleCommonDataSync(final JSONObject lgCnInfo,final Long colID) throws JSONException {
		// Every Exception is caught at the outer level, so an error in the LOGTYPE part also skips
		// the SYSLOGPORT part and is only logged.
		try {
			if (lgCnInfo.has("COMMON_DATA")) {
				Row row;
				DataObject dataObject;
				if (lgCnInfo.getJSONObject("COMMON_DATA").has("LOGTYPE")) {
					final JSONArray logTypes = lgCnInfo.getJSONObject("COMMON_DATA").getJSONArray("LOGTYPE");
					// New log types are numbered on from the current largest LVALUE, or from 0
					// when the max is null. For example, a max of 7 and two new names give 8 and
					// 9, and names already present use up no number.
					Object maxLvalue = DBUtilHandler.getMax("LogTypeMapping", "LVALUE", 0L);
					int lvalue = maxLvalue == null ? 0 : ((Number) maxLvalue).intValue();
					for (int i = 0; i < logTypes.length(); ++i) {
						final JSONObject logType = logTypes.getJSONObject(i);
						final String logTypeName = logType.getString("LOGTYPE_NAME");
						Criteria criteria = new Criteria(Column.getColumn("LogTypeMapping", "LTYPE"), logTypeName, QueryConstants.EQUAL);
						// Each new mapping is saved right away in its own data object, so a name
						// repeated later in the same array is already counted and gets skipped.
						if (DBUtilHandler.getCountInt("LogTypeMapping", criteria) <= 0) {
							row = new Row("LogTypeMapping");
							row.set("LTYPE", logTypeName);
							row.set("LVALUE", ++lvalue);
							dataObject = PersistenceHandler.getPersistence().constructDataObject();
							dataObject.addRow(row);
							PersistenceHandler.getPersistence().update(dataObject);
						}
					}
				}
				if (lgCnInfo.getJSONObject("COMMON_DATA").has("SYSLOGPORT")) {
					final JSONArray syslogPortsInfo = lgCnInfo.getJSONObject("COMMON_DATA").getJSONArray("SYSLOGPORT");
					for (int i = 0; i < syslogPortsInfo.length(); ++i) {
						final JSONObject syslogPort = syslogPortsInfo.getJSONObject(i);
						final String protocol = syslogPort.getString("PROTOCOL");
						final int port = syslogPort.getInt("PORT");
						// STATUS is read as a Long, while PORT is read as an int for the criteria.
						final Long status = syslogPort.getLong("STATUS");
						final SelectQuery query = new SelectQueryImpl(new Table("SysLogListenerPorts"));
						query.addSelectColumn(Column.getColumn("SysLogListenerPorts", "*"));
						Criteria criteria = new Criteria(Column.getColumn("SysLogListenerPorts", "PORT"), port, QueryConstants.EQUAL);
						criteria = criteria.and(new Criteria(Column.getColumn("SysLogListenerPorts", "PROTOCOL"), protocol, QueryConstants.EQUAL));
						// The final criteria keep rows with this port, this protocol and this
						// collector.
						criteria = criteria.and(new Criteria(Column.getColumn("SysLogListenerPorts", "PORT"), port, QueryConstants.EQUAL).and(new Criteria(Column.getColumn("SysLogListenerPorts", "COLLECTOR_ID"), colID, QueryConstants.EQUAL)));
						query.setCriteria(criteria);
						final DataObject updateDo = PersistenceHandler.getPersistence().get(query);
						final Iterator<?> itr = updateDo.getRows("SysLogListenerPorts");
						// Only the first matching row gets the new status. A port with no existing
						// row is not added.
						if (itr.hasNext()) {
							final Row row2 = (Row) itr.next();
							row2.set("STATUS", status);
							updateDo.updateRow(row2);
							PersistenceHandler.getPersistence().update(updateDo);
						}
					}
				}
			}
		}
		catch (Exception e) {
			// Only the exception message is logged, and the method returns normally.
			LCSyncUtil.LOGGER.log(Level.INFO, "Exception while updating common data {0}", e.getMessage());
		}
	}
}
