package com.calvodex.itsf.common.logsource.addon.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.logsource.LogSourceInfo;
import com.calvodex.itsf.common.logsource.base.config.BaseConfigHandler;
import com.calvodex.itsf.common.logsource.base.config.LogSourceConfigUtil;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.schedule.config.ScheduleActionsHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Configuration handler for the VCenter log format.
 *
 *
 */
public class VCenterConfigHandler extends BaseConfigHandler {

	/** Unique instance of this class */
	private static VCenterConfigHandler instance = null;
	
	/** Logger object. */
	private static final Logger LOGGER = Logger.getLogger(VCenterConfigHandler.class.getName());
	
	/**
	 * Constructs a new <code>VCenterConfigHandler</code>.
	 */
	private VCenterConfigHandler() {
		super();
	}

	/**
	 * Returns the unique instance of the VCenterConfigHandler.
	 *
	 * @return a VCenterConfigHandler.
	 */
	static public VCenterConfigHandler getInstance() {
		// Lazy creation with no locking; two threads calling at the same time can each build an
		// instance.
		if (instance == null) {
			instance = new VCenterConfigHandler();
		}
		return instance;
	}
	
	/**
	 * Checks if the device is already configured through ITSF.
	 * 
	 * @param processResponse
	 * @param info
	 * {@link LogSourceInfo}
	 */
	@Override
	public boolean isAlreadyConfigured(
			JSONObject processResponse, LogSourceInfo info
			) throws BaseStatusCode {
		// Duplicates are judged per device and format, so one device may still take other formats;
		// a match is recorded in the response before returning true.
		if(LogSourceConfigUtil.isFormatAlreadyConfigured(info.getConfiguredDeviceID(), info.getLogFormat())){
			super.addDuplicateDevice(processResponse, info);
			return true;
		}
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean includeConfigInfo(
			JSONObject processResponse, final LogSourceInfo info
			)throws BaseStatusCode{
		return true;
	}
	
	@Override
	public void includeSelectQueryConfigurationInput(
			SelectQuery query, Long... identity
			) throws BaseStatusCode {		
		// IN matches HOST_ID against the whole identity array, so all given IDs are
		// fetched in one query.
		query.setCriteria(new Criteria(Column.getColumn("HostDetails", "HOST_ID"), identity, QueryConstants.IN));
		query.addSelectColumn(Column.getColumn("HostDetails", "*"));
		// Inner joins on both joins; Hosts, HostDetails and ELAConfiguredLogFormats are linked by
		// HOST_ID, with DEVICE_ID as the format table's key.
		query.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
		query.addJoin(new Join("HostDetails", "ELAConfiguredLogFormats", new String[]{"HOST_ID"}, new String[]{"DEVICE_ID"}, Join.INNER_JOIN));
		query.addSelectColumn(Column.getColumn("ELAConfiguredLogFormats", "*"));
	}
	
	@Override
	public boolean updateModificationInfo(final ResponseBuilder response, final DataObject dobj, final JSONObject requestInfo, final String category) throws BaseStatusCode {
		// Only a change to MON_INTERVAL reaches the schedule; other keys leave it untouched and
		// the method still returns true.
		if(requestInfo.has("MON_INTERVAL")){
			try {
				final Criteria criteria = new Criteria(Column.getColumn("ELAConfiguredLogFormats",
						"FORMAT_ID"), LogFormats.getFormatID("VCenter"), QueryConstants.EQUAL);
				changeScheduleInterval(dobj.getRow("ELAConfiguredLogFormats", criteria), requestInfo.getLong("MON_INTERVAL"));
			} catch (DataAccessException | JSONException e) {
				LOGGER.log(Level.INFO, "Unable to update vcenter monitor interval");
				e.printStackTrace();
			}
		}
		return true;
	}

	private void changeScheduleInterval(final Row configuredFormat, final Long monitorInterval) throws DataAccessException {
		ScheduleActionsHandler.changeVCenterScheduleInterval(configuredFormat, monitorInterval);
	}
	
}
