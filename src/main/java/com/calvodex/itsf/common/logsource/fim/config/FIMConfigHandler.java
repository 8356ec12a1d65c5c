/*
 * Supplies the FIM-specific hooks of BaseConfigHandler used while configuring a device as a log
 * source. It limits the configuration query to the requested hosts joined with their HostDetails
 * rows, reports a device as a duplicate when its log format is already configured, and after a
 * successful configuration runs the FIM post actions for an ADD. The permission, extra-info and
 * modification-update hooks accept every request. The log store it builds is non-default and bound
 * to a collector taken from the request or from the device's existing association.
 */
package com.calvodex.itsf.common.logsource.fim.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.logcollection.logcollector.ITSFLogCollectorUtil;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreInfo;
import com.calvodex.itsf.common.logsource.LogSourceInfo;
import com.calvodex.itsf.common.logsource.base.config.BaseConfigHandler;
import com.calvodex.itsf.common.logsource.base.config.LogSourceConfigUtil;
import com.calvodex.itsf.common.logsource.common.PostActionsHandler;

import org.json.JSONObject;

/**
 * Device configuration handler for FIM.
 */
public class FIMConfigHandler extends BaseConfigHandler{

	/**
	 * Shared instance created on the first getInstance call; the private constructor keeps other
	 * classes from making more.
	 */
	private static FIMConfigHandler instence = null;
	
	private FIMConfigHandler() {
		
	}
	
	public static FIMConfigHandler getInstance() {
		if(instence== null) {
			instence = new FIMConfigHandler();
		}
		return instence;
	}
	
	@Override
	public void includeSelectQueryConfigurationInput(SelectQuery query, Long... devicerId) throws BaseStatusCode {

		// All given host IDs are matched at once with IN; because of the INNER_JOIN, a host
		// without a HostDetails row drops out of the result.
		query.setCriteria(new Criteria(Column.getColumn("HostDetails", "HOST_ID"), devicerId, QueryConstants.IN));	
		query.addSelectColumn(Column.getColumn("HostDetails", "*"));		
		query.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
	}

	@Override
	public boolean isAllowed(JSONObject processResponseInfo, LogSourceInfo sourceInfo) {
		return true;
	}
	
	@Override
	public boolean isAlreadyConfigured(JSONObject processResponseInfo, LogSourceInfo sourceInfo) throws BaseStatusCode {	
		if(LogSourceConfigUtil.isFormatAlreadyConfigured(sourceInfo.getConfiguredDeviceID(), sourceInfo.getLogFormat())){
			// The device is recorded in the response as a duplicate before the method reports it
			// as already configured.
			super.addDuplicateDevice(processResponseInfo, sourceInfo);		
			return Boolean.TRUE;
		}
		return Boolean.FALSE;	
	}

	@Override
	public void postConfigureAction(boolean status, LogSourceInfo logSourceInfo)  throws BaseStatusCode {
		if(status){
			PostActionsHandler.configureActionsFIM(logSourceInfo, LCModifiedOperation.ADD, LCModifiedCategory.FIM);
		}
	}
			
	@Override
	public boolean includeConfigInfo(JSONObject processResponseInfo, LogSourceInfo sourceInfo) throws BaseStatusCode {
		return true;
	}

	@Override
	protected LogStoreInfo getLogStoreInfo(JSONObject individualDeviceInfo, LogSourceInfo sourceInfo) throws DataAccessException {
		LogStoreInfo logstoreinfo = super.getLogStoreInfo(individualDeviceInfo, sourceInfo);
		// A missing ASSOCIATED_COLLECTOR_ID gives -1, which triggers the lookup of the device's
		// associated collector below; a request carrying 7 uses collector 7 directly.
		final Long colID = sourceInfo.getRequestedInfo().optLong("ASSOCIATED_COLLECTOR_ID", -1L);
		Long RLC_ID = Long.valueOf(colID);
		if (RLC_ID == -1L) {
			RLC_ID = ITSFLogCollectorUtil.getAssociatedRLCID(sourceInfo.getConfiguredDeviceID());
		}
		logstoreinfo.setDefault(Boolean.FALSE);
		logstoreinfo.setLogCollectorID(RLC_ID);
		return logstoreinfo;
	}
	@Override
	public boolean updateModificationInfo(ResponseBuilder responseBuilder, DataObject configDO, JSONObject requestInfo, String deviceType) throws BaseStatusCode {	
		return true;
	}
}
