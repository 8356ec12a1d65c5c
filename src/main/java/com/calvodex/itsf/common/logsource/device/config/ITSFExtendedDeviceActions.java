/*
 * Bulk edits of HostDetails for a list of device IDs, made through static, stateless methods. Each
 * method narrows the list with criteria on TYPE and SYSLOG_PORT, then writes one column or the
 * credential to all matching rows in a single update. Afterwards it queues an UPDATE/DEVICE change
 * for every ID in the list, including IDs the criteria left out.
 */
package com.calvodex.itsf.common.logsource.device.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.constants.CommonErrorCodes;
import com.calvodex.itsf.common.credential.HostCredential;
import com.calvodex.itsf.common.credential.HostCredentialHandler;
import com.calvodex.itsf.common.database.actions.DataBaseReqestProcessor;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logsource.device.util.DeviceConfigUtil;

public class ITSFExtendedDeviceActions {

    /**
     * The lowest interval updateMonitorInterval accepts; smaller values make it do nothing.
     */
    public static final long MIN_MONITORINTERVAL = 10L;

    /**
     * Only Windows and IBM AS/400 rows among the listed IDs change. For example, an interval of 5
     * makes the call return with no write and no notices, while an interval of 10 updates the
     * matching rows.
     */
    public static void updateMonitorInterval(Long[] deviceList, int monitorInterval) throws Exception {

        if (monitorInterval >= MIN_MONITORINTERVAL) {
            //Eg: UPDATE HostDetails SET MON_INTERVAL=10 WHERE ((HostDetails.HOST_ID in (1320000000062)) AND ((HostDetails.TYPE = 'Windows') OR (HostDetails.TYPE = 'IBM AS/400')));
            Criteria criteria = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), deviceList, QueryConstants.IN);
            Criteria type = new Criteria(Column.getColumn("HostDetails", "TYPE"), "Windows", QueryConstants.EQUAL);
            type = type.or(new Criteria(Column.getColumn("HostDetails", "TYPE"), "IBM AS/400", QueryConstants.EQUAL));

            DataBaseReqestProcessor.executeUpdateQuery("HostDetails", "MON_INTERVAL",monitorInterval,criteria.and(type));
            // Notices go to every listed ID, even one whose TYPE did not match the update.
            for (Long deviceId : deviceList) {
                LCUpdateHandler.handleUpdateRequest(deviceId, LCModifiedOperation.UPDATE, LCModifiedCategory.DEVICE);
            }
        }
    }

    /**
     * The port is checked before anything is written; an invalid port throws PORT_NOTACCESSIBLE
     * and leaves the rows as they were. Only rows that are not IBM AS/400 and already have a
     * syslog port get the new value.
     */
    public static void updateSysLogPort(Long[] deviceList, int syslogProt) throws Exception {
        
        if(!DeviceConfigUtil.isValidSyslogPort(syslogProt))
        {
            throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.PORT_NOTACCESSIBLE);
        }
        
         //Eg: UPDATE HostDetails SET SYSLOG_PORT=514 WHERE ((HostDetails.HOST_ID in (1320000000062)) AND  (HostDetails.TYPE != 'IBM AS/400' AND SYSLOG_PORT is not null));
            Criteria criteria = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), deviceList, QueryConstants.IN);
            Criteria type = new Criteria(Column.getColumn("HostDetails", "TYPE"), "IBM AS/400", QueryConstants.NOT_EQUAL);
            type = type.and(new Criteria(Column.getColumn("HostDetails", "SYSLOG_PORT"), null, 1/*is not null*/));

            DataBaseReqestProcessor.executeUpdateQuery("HostDetails", "SYSLOG_PORT", syslogProt, criteria.and(type));
            for (Long deviceId : deviceList) {
                LCUpdateHandler.handleUpdateRequest(deviceId, LCModifiedOperation.UPDATE, LCModifiedCategory.DEVICE);
            }
                
    }
    
    /**
     * Gives crd to listed hosts that are not IBM AS/400 and have no SYSLOG_PORT. The credential
     * itself is not validated here.
     */
    public static void updateCredential(Long[] deviceList, HostCredential crd) throws Exception {
        
        
         //Updates credentials of hosts in the list that are not 'IBM AS/400' and have no SYSLOG_PORT
            Criteria criteria = new Criteria(Column.getColumn("HostDetails", "HOST_ID"), deviceList, QueryConstants.IN);
            Criteria type = new Criteria(Column.getColumn("HostDetails", "TYPE"), "IBM AS/400", QueryConstants.NOT_EQUAL);
            type = type.and(new Criteria(Column.getColumn("HostDetails", "SYSLOG_PORT"), null, 0/*is null*/));
            HostCredentialHandler hostCredentialHandler=new HostCredentialHandler();
            // The combined criteria are handed to the credential handler, which applies crd only
            // to the rows that match.
            hostCredentialHandler.updateCredentialEntryForGroupHosts(crd,criteria.and(type));
            for (Long deviceId : deviceList) {
                LCUpdateHandler.handleUpdateRequest(deviceId, LCModifiedOperation.UPDATE, LCModifiedCategory.DEVICE);
            }
                
    }
}
