/*
 * Builds the configuration rows for a Windows event log store inside the info's DataObject,
 * reached through a lazily created singleton. includeConfigInfo first adds the store row, whose
 * STORE_ID then keys every later row. When extended format IDs are present, one extended-format
 * row is added per ID. Last, one source file row is added per predefined log name, each with any
 * provider and event ID child rows. Rows are only added to DataObjects here; nothing is written to
 * the database.
 */
package com.calvodex.itsf.common.logcollection.logstore.windows;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logstore.BaseLogStoreImpl;
import com.calvodex.itsf.common.logcollection.logstore.ExtendedLogStoreInfo;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WindowsLogStoreHandler extends BaseLogStoreImpl {

	/**
	 * Each new store gets one source file row for each of these four names.
	 */
	private static final String[] PREDEFINED_SOURCEFILES = { "Security", "Application", "System","Setup" };
	private static WindowsLogStoreHandler instance = null;
	/**
	 * Subtracted from the current time to set how far back a non-historic collection starts.
	 */
	protected static final long DEFAULT_SCANDELAYTIME = 600000L; // 10Mins

	protected WindowsLogStoreHandler() {

	}

	public static synchronized WindowsLogStoreHandler getInstance() {
		if (instance == null) {
			instance = new WindowsLogStoreHandler();
		}
		return instance;
	}

	@Override
	public boolean validateCollectorID(LogStoreInfo info) throws BaseStatusCode {
		// A null collector is replaced with the default native collector ID, so this method always
		// returns true.
		if(info.getLogCollectorID() == null) {
			info.setLogCollectorID(LCCommonDataProvider.getDefaultnativeCollectorID());
		}
		return true;
	}

	@Override
	public boolean includeConfigInfo(LogStoreInfo info) throws BaseStatusCode {
		try {
			List<EvtSourceFileDetails> sourceFiles = new ArrayList<EvtSourceFileDetails>();
			DataObject configDO = info.getConfigDO();
			// Must run first: it adds the store row and returns the STORE_ID that the
			// extended-format and source file rows below refer to.
			Object storeID = includeNewEvtStoreConfig(info, configDO);
			for (String fileName : PREDEFINED_SOURCEFILES) {
				// Built with the one-argument constructor, so no provider or event ID child rows
				// are added for the predefined files.
				EvtSourceFileDetails check = new EvtSourceFileDetails(fileName);
				sourceFiles.add(check);
			}
			if (checkExtendedDeviceConfigured(info)) {
				configureAlreadyExistingExtLogstore(info, configDO, storeID);
			}
			includeNewEvtSToreSourceFiles(sourceFiles, storeID, info);
		} catch (Exception exp) {
			// Any failure surfaces as the status code built from 7427, not as the original
			// exception.
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		return true;
	}

	/**
	 * Adds one ELAEvtStoreExtendedFormats row per format ID, all under the same store; an empty
	 * array adds none. Callers must check checkExtendedDeviceConfigured first, since the info's
	 * extended store info is read without a null check.
	 */
	protected void configureAlreadyExistingExtLogstore(LogStoreInfo info, DataObject configDO, Object storeID) throws DataAccessException {
		Long[] extFormatConfIDs = info.getExtLogStoreInfo().getExtLogFormatConfIDs();
		for (Long formatId : extFormatConfIDs) {
			Row row = new Row("ELAEvtStoreExtendedFormats");
			row.set("STORE_ID", storeID);
			row.set("FORMAT_ID", formatId);
			configDO.addRow(row);
		}
	}

	/**
	 * True only when both the extended store info and its format ID array are non-null. An empty
	 * array still counts as configured.
	 */
	protected static boolean checkExtendedDeviceConfigured(LogStoreInfo info) {
		ExtendedLogStoreInfo extLogStoreInfo = info.getExtLogStoreInfo();
		if (extLogStoreInfo != null && extLogStoreInfo.getExtLogFormatConfIDs() != null) {
			return true;
		}
		return false;
	}

	protected void includeNewEvtSToreSourceFiles(List<EvtSourceFileDetails> sourceFiles, Object storeID, LogStoreInfo info)
			throws DataAccessException {
		DataObject configDO = info.getConfigDO();
		JSONObject deviceInfo = info.getDeviceInfo();
		for (EvtSourceFileDetails sourceFile : sourceFiles) {
			Row row = new Row("ELAEVTSourceFileConfig");
			row.set("STORE_ID", storeID);
			row.set("SOURCE_FILE", sourceFile.getSourceFile());
			// A missing ISHISTORICCOLLECTION key counts as false. For example, at now =
			// 1,000,000,000 ms a non-historic store gets LASTMSGTIME 999,400,000; a historic one
			// leaves it unset. getDeviceInfo must return non-null here.
			if(! deviceInfo.optBoolean("ISHISTORICCOLLECTION", false)) {
				row.set("LASTMSGTIME", System.currentTimeMillis() - DEFAULT_SCANDELAYTIME);
			}
			// Every new source file starts at record ID 0.
			row.set("RECORD_ID", 0l);
			configDO.addRow(row);
			// SOURCE_FILE_ID is never set in this method; it is read back from the row after
			// addRow and used as the parent key. The query DataObject is null here, so every
			// provider and event ID becomes a new row.
			includeNewProvideConfig(configDO, row.get("SOURCE_FILE_ID"), sourceFile, null);
			includeNewEventIDConfig(configDO, row.get("SOURCE_FILE_ID"), sourceFile, null);
		}
	}

	/**
	 * When queryDo is given, a provider already present for this source file is skipped. For
	 * example, if queryDo holds provider X and the list is [X, Y], only Y is added. With a null
	 * queryDo, each provider becomes a new row.
	 */
	protected void includeNewProvideConfig(DataObject dobj, Object sourceFileID, EvtSourceFileDetails sourceFile, DataObject queryDo) throws DataAccessException {
		List<EvtProviderConfig> providerDetails = sourceFile.getProviderDetails();
		if (providerDetails != null && providerDetails.size() > 0) {
			for (EvtProviderConfig provider : providerDetails) {
				Row row = null;
				if (queryDo != null) {
					// A row must match both the source file and the
					// provider name to count as already present.
					Criteria criteria = new Criteria(Column.getColumn("ELAEVTLogProviderConfig", "SOURCE_FILE_ID"), sourceFileID, QueryConstants.EQUAL);
					criteria = criteria
							.and(new Criteria(Column.getColumn("ELAEVTLogProviderConfig", "PROVIDER_NAME"), provider.getProviderName(), QueryConstants.EQUAL));
					row = queryDo.getRow("ELAEVTLogProviderConfig", criteria);
				}
				if (row == null) {
					row = new Row("ELAEVTLogProviderConfig");
					row.set("SOURCE_FILE_ID", sourceFileID);
					row.set("PROVIDER_NAME", provider.getProviderName());
					row.set("CONDN_CRITERIA", provider.getCondn());
					dobj.addRow(row);
				}
			}
		}
	}

	/**
	 * Same pattern as provider rows, but an event ID counts as present when both SOURCE_FILE_ID
	 * and EVENT_ID match a row in queryDo.
	 */
	protected void includeNewEventIDConfig(DataObject dobj, Object sourceFileID, EvtSourceFileDetails sourceFile,
			DataObject queryDo) throws DataAccessException {
		List<EvtEventIDConfig> eventidDetails = sourceFile.getEventIDDetails();
		if (eventidDetails != null && eventidDetails.size() > 0) {
			for (EvtEventIDConfig eventid : eventidDetails) {
				Row row = null;
				if (queryDo != null) {
					Criteria criteria = new Criteria(Column.getColumn("ELAEVTLogEventIDConfig", "SOURCE_FILE_ID"),sourceFileID, QueryConstants.EQUAL);
					criteria = criteria.and(new Criteria(Column.getColumn("ELAEVTLogEventIDConfig", "EVENT_ID"), eventid.getEventID(), QueryConstants.EQUAL));
					row = queryDo.getRow("ELAEVTLogEventIDConfig", criteria);
				}
				if (row == null) {
					row = new Row("ELAEVTLogEventIDConfig");
					row.set("SOURCE_FILE_ID", sourceFileID);
					row.set("EVENT_ID", eventid.getEventID());
					row.set("CONDN_CRITERIA", eventid.getCondn());
					dobj.addRow(row);
				}
			}
		}
	}

	/**
	 * STORE_ID comes from the first ELAConfiguredLogCollection row, which must already be in the
	 * DataObject. The value read back from the row is returned so that later rows share that key.
	 */
	protected Object includeNewEvtStoreConfig(LogStoreInfo info, DataObject dobj) throws DataAccessException {
		Row row = new Row("ELAEventLogStoreConfig");
		row.set("STORE_ID", dobj.getFirstValue("ELAConfiguredLogCollection", "COLLECTION_CONFIG_ID"));
		row.set("ISDEFAULT", info.isDefault());
		row.set("PRIORITY", info.getPriority());
		dobj.addRow(row);
		return row.get("STORE_ID");
	}
}
