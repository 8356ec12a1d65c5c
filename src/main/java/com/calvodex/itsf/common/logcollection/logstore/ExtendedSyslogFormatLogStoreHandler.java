/*
 * Configures a log store for an extended syslog format on the parent syslog store. When the parent
 * store id is set, the config starts as an empty DataObject and no collection row is made.
 * Otherwise SysLogStoreHandler builds it. includeConfigInfo adds an ELASysLogStoreConfig row for
 * the parent store only if none exists yet. Each failure in either step becomes status code 7427.
 */
package com.calvodex.itsf.common.logcollection.logstore;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.logcollection.logstore.syslog.SysLogStoreHandler;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.PersistenceHandler;

public class ExtendedSyslogFormatLogStoreHandler extends SysLogStoreHandler {

	private static ExtendedSyslogFormatLogStoreHandler instance = null;
	
	/**
	 * Private, so getInstance is the only way to reach the handler, and its synchronized check
	 * makes only one instance.
	 */
	private ExtendedSyslogFormatLogStoreHandler(){}
	
	public static synchronized ExtendedSyslogFormatLogStoreHandler getInstance(){
		if(instance == null){
			instance = new ExtendedSyslogFormatLogStoreHandler();
		}
		return instance;
	}

	@Override
	protected boolean includeParentConfig(LogStoreInfo storeInfo) throws BaseStatusCode {
		try{
			if(checkSyslogConfigured(storeInfo)){
				DataObject dObj = PersistenceHandler.getPersistence().constructDataObject();
				storeInfo.setConfigDO(dObj);
			}else{
				super.includeParentConfig(storeInfo);
			}
			return true;
		}
		catch(Exception exp){
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
	}
	
	@Override
	public boolean includeConfigInfo(LogStoreInfo info) throws BaseStatusCode {
		try{
			DataObject configDO = info.getConfigDO();
			// Throws when there is no extended info. The catch below turns that into code 7427.
			Long storeID = info.getExtLogStoreInfo().getParentStoreID();
			Criteria criteria = new Criteria(Column.getColumn("ELASysLogStoreConfig", "STORE_ID"), storeID, QueryConstants.EQUAL);
			// Counting first keeps one ELASysLogStoreConfig row per store. A store that has one is
			// left unchanged.
			if (DBUtilHandler.getCountInt("ELASysLogStoreConfig", criteria) <= 0) { //No I18N
				Row row = new Row("ELASysLogStoreConfig");			//No I18N
				row.set("STORE_ID", storeID);				//No I18N
				row.set("PRIORITY", info.getPriority());	//No I18N
				configDO.addRow(row);
			}
			return true;
		}
		catch(Exception exp){
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
	}

	private boolean checkSyslogConfigured(LogStoreInfo storeInfo) {
		ExtendedLogStoreInfo extLogStoreInfo = storeInfo.getExtLogStoreInfo();
		if (extLogStoreInfo != null){
			return (extLogStoreInfo.getParentStoreID() != null);
		}
		return false;
	}
}
