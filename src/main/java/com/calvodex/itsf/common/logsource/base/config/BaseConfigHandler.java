/*
 * Adds, updates and wires log sources to log stores, driven by JSON requests. configure and
 * configureSingleSource take the LOGSOURCE_INFO array through customizeInputData and then send
 * each entry through initiateConfigureRequest: isAllowed, node commit, initParentConfigInfo,
 * includeConfigInfo, the pre and post hooks, and createConfigInformation, which persists the
 * config and calls configureLogStore. Per-request outcomes such as unknown, duplicate or
 * already-configured names build up in one shared processResponseInfo object, and finalizeResponse
 * copies them into the ResponseBuilder and turns them into a false status. Updates load the device
 * rows with a select query, resolve any category change, persist, and notify log-collector sync.
 * includeSelectQueryConfigurationInput, includeConfigInfo and isAlreadyConfigured are not defined
 * in this class and reach it through LSConfigActions.
 */
package com.calvodex.itsf.common.logsource.base.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.constants.CommonErrorCodes;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.factory.AuditHandler;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logcollection.logstore.LogStore;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreHandler;
import com.calvodex.itsf.common.logcollection.logstore.LogStoreInfo;
import com.calvodex.itsf.common.logsource.LogSourceInfo;
import com.calvodex.itsf.common.logsource.common.PostActionsHandler;
import com.calvodex.itsf.common.logsource.constants.DeviceCategory;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.logsource.device.util.DeviceConfigUtil;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.network.node.cache.NodeCacheHandler;
import com.calvodex.itsf.common.util.HostDBHandler;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.JSONUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseConfigHandler implements LSConfigActions
{
    /**
     * Monitor interval used by getLogStoreInfo and updateLogStoreInfo when the request has no
     * MON_INTERVAL key.
     */
    protected static final Long    DEFAULT_MONITORINTERVAL = 10l;
    private static final Logger LOGGER                  = Logger.getLogger(BaseConfigHandler.class.getName());
    
    
    /**
     * Adds every entry of LOGSOURCE_INFO. status stays true only if each entry succeeds, and
     * substatus turns true once any entry succeeds, which adds FORCE_RELOAD_TABLE to the response.
     * For example, with three entries where the second fails, status is false and substatus is
     * true, so the table reload is requested and the method still returns false.
     */
    @Override
    public boolean configure(JSONObject json,ResponseBuilder response,String category,UserAccessResource access)  throws BaseStatusCode
    {
       
        boolean status=true;
        boolean substatus=false;
        
        JSONObject processResponseInfo= new JSONObject();
        
        // One info object is shared by all entries. Only the identity info is replaced per entry,
        // so fields set while handling an earlier entry stay until a later step overwrites them.
        LogSourceInfo info=LogSourceConfigUtil.resolveCommonLogSourceInfo(json,category,access);
        
        try
        {
            // The default customizeInputData returns the array unchanged. Subclasses may filter
            // it, for instance with doPreDnsVerification, which drops unresolved names and records
            // them in processResponseInfo.
            JSONArray deviceInfo=customizeInputData(processResponseInfo, json.getJSONArray("LOGSOURCE_INFO"), info);
            
            
            for(int index=0;index<deviceInfo.length();index++)
            {
                JSONObject individualDeviceInfo = deviceInfo.getJSONObject(index);
                
                
                // The node identity must be resolved here, because initiateConfigureRequest
                // commits it and the later steps read it.
                info.setLogsourceIdentityInfo(LogSourceConfigUtil.resolveNodeInfo(individualDeviceInfo));
                
                if (initiateConfigureRequest(processResponseInfo, info, individualDeviceInfo))
                {
                    substatus=true;
                }
                else
                {
                    status=false;
                }
            }
        }
        catch(Exception exp)
        {
            LOGGER.log(Level.FINE, "Unable to process add device request");
            // Any exception caught here is reported to the caller only as status code 7427, and
            // the message is logged at FINE level.
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
        // With a null response no reload flag is added, and finalizeResponse then returns false,
        // so configure returns false whatever the entries did.
        if(substatus&&response!=null)
        {
            try
            {
                response.addKeyPair("FORCE_RELOAD_TABLE", true);
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        // The non-short-circuit &= makes finalizeResponse run even when status is already false,
        // so the collected names still reach the response.
        status &=finalizeResponse(response, processResponseInfo);
        return status;
        
    }
    
    
    /**
     * Same pipeline as configure, but only for the first LOGSOURCE_INFO entry. Any further entries
     * are ignored, and an empty array makes getJSONObject(0) throw, which ends as status code
     * 7427. The caller reads the outcome through the ResponseBuilder attached to the returned
     * info.
     */
    @Override
    public LogSourceInfo configureSingleSource(JSONObject json,String category,UserAccessResource access)  throws BaseStatusCode
    {
        
        JSONObject processResponseInfo= new JSONObject();
        boolean status=false;
        LogSourceInfo info=LogSourceConfigUtil.resolveCommonLogSourceInfo(json,category,access);
        try
        {
            JSONArray deviceInfo=customizeInputData(processResponseInfo, json.getJSONArray("LOGSOURCE_INFO"), info);
            JSONObject individualDeviceInfo = deviceInfo.getJSONObject(0);
                            
            info.setLogsourceIdentityInfo(LogSourceConfigUtil.resolveNodeInfo(individualDeviceInfo));
            if (initiateConfigureRequest(processResponseInfo, info, individualDeviceInfo))
            {
                status=true;
            }
            else
            {
                status=false;
            }
            
        }
        catch(Exception exp)
        {
            LOGGER.log(Level.FINE, "Unable to process add device request");
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
        // A fresh ResponseBuilder is used here, so finalizeResponse never takes its null-response
        // branch on this path.
        ResponseBuilder response=new ResponseBuilder();
        status &=finalizeResponse(response, processResponseInfo);
        info.setResponse(response);
        return info;
        
    }
    
    
    /**
     * Narrows the common select query to every id in the DEVICE_ID array and hands all matching
     * rows to one initiateUpdateRequest call. That call reads the old category and HOST_ID with
     * getFirstValue, so they come from the first row of the result. Any exception is reported as
     * status code 7427.
     */
    @Override
    public boolean updateMultipleSource(JSONObject json, ResponseBuilder response,String category) throws BaseStatusCode
    {
        try
        {
            SelectQuery query=LogSourceConfigUtil.getCommonSelectQuery();
            
            includeSelectQueryConfigurationInput(query, JSONUtil.toLongArray(json.getJSONArray("DEVICE_ID")));
            
            
            if (!initiateUpdateRequest(response, query, json, category))
            {
                return false;
            }
            
            
            return true;
        }
        catch(Exception exp)
        {
            LOGGER.log(Level.FINE, "Unable to process add device request");
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
        
        
    }
    
    
    /**
     * Refreshes the network node cache from the request before loading the device, then narrows
     * the query to the single DEVICE_ID. A BaseStatusCode is rethrown as a new one with the same
     * original code, and any other exception becomes status code 7427.
     */
    @Override
    public boolean updateSingleSource(JSONObject json, ResponseBuilder response,String category) throws BaseStatusCode
    {
        try
        {
            
            NodeCacheHandler.updateNetworkNodeInfo(NodeCacheHandler.getNetworkNodeInfo(json));
            SelectQuery query=LogSourceConfigUtil.getCommonSelectQuery();
            
            
            
            includeSelectQueryConfigurationInput(query, json.getLong("DEVICE_ID"));
            
            
            if (!initiateUpdateRequest(response, query, json, category))
            {
                return false;
            }
            
            
            return true;
        }
        catch(BaseStatusCode b)
        {
            b.printStackTrace();
            throw BaseStatusCode.getBaseStatusCode(b.getOrgStatusCode());
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
            LOGGER.log(Level.FINE, "Unable to process add device request");
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
        
    
        
    
    }
    
    
    /**
     * Default enable does nothing and reports success for any identities, including none.
     */
    @Override
    public boolean enable(ResponseBuilder response, Long... identity) throws BaseStatusCode
    {
        
        return true;
    }
    
    
    /**
     * Default disable does nothing and reports success for any identities, including none.
     */
    @Override
    public boolean disable(ResponseBuilder response, Long... identity) throws BaseStatusCode
    {
        
        return true;
    }
    
    
    /**
     * Runs one entry through the add pipeline. When isAllowed refuses, the method returns false
     * and skips every later step. The && short-circuits, so includeConfigInfo is not called when
     * initParentConfigInfo rejects the entry. postConfigureAction runs with whatever status
     * createConfigInformation produced, including false. A BaseStatusCode with original code 0
     * counts as success. Code 6657 configures only the log store and then counts as success, and
     * every other code is rethrown.
     */
    private boolean initiateConfigureRequest(JSONObject processResponseInfo, LogSourceInfo info, JSONObject individualDeviceInfo) throws BaseStatusCode
    {
        
        boolean status=false;
        try
        {
            
            if (isAllowed(processResponseInfo, info))
            {
                
                
                // The later steps work on the object returned by CommitNodeInfo, not on the one
                // resolved from the request.
                info.setLogsourceIdentityInfo(LogSourceConfigUtil.CommitNodeInfo(info.getLogsourceIdentityInfo()));
                
                if (initParentConfigInfo(processResponseInfo, info) && includeConfigInfo(processResponseInfo, info))
                {
                    preConfigureAction(info);
                    
                    status = createConfigInformation(processResponseInfo, info, individualDeviceInfo);
                    
                    postConfigureAction(status, info);
                    
                }
                else
                {
                    LOGGER.log(Level.FINE, "Add device request rejected");
                }
                
            }
            
        }
        catch(BaseStatusCode b)
        {
            // These status codes are treated as a successful request
            if (b.getOrgStatusCode() == 0L)
            {
                return true;
            }
            
            else if(b.getOrgStatusCode()==6657L)
            {
                // This call sits outside the try, so a BaseStatusCode it throws goes straight to
                // the caller.
                configureLogStore(info, individualDeviceInfo);
                return true;
            }
           
            
            else
            {
                throw b;
            }
            
        }
        
        
        
        
        return status;
        
    }
    
    
    /**
     * Steps run in this order: preUpdateAction, load the rows, resolve the category,
     * updateModificationInfo, a log store update only when the category changed, persist, notify
     * log-collector sync, postUpdateAction and audit. For example, old Windows to new Extended
     * Application Windows counts as no change, so nothing is deleted and the log store is left
     * alone.
     */
    private boolean initiateUpdateRequest(ResponseBuilder response, SelectQuery query, JSONObject requestInfo, String category) throws BaseStatusCode, DataAccessException, IllegalAccessException, JSONException
    {
        
        preUpdateAction(requestInfo);
        
        DataObject dobj=PersistenceHandler.getPersistence().get(query);
        
        String oldCategory=(String)dobj.getFirstValue("HostDetails", "TYPE");
        
        
        boolean categoryChanged=false;
        
        
        // Application and Unknown mean the category stays as stored. No change check runs, and
        // categoryChanged stays false.
        if (category.equals("Application") || category.equals("Unknown"))
        {
            category = oldCategory;
        }
        else
        {
            categoryChanged=checkCategoryChange(category, oldCategory);
            
            // An Extended Application Syslog device moving to Windows is refused when
            // LogSourceConfigUtil reports a Linux agent configured for the request.
            if(categoryChanged&&oldCategory.equals("Extended Application Syslog")&&category.equals("Windows")&&LogSourceConfigUtil.isLinuxAgentConfigured(requestInfo))
            {
                throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.DEVICE_CATEGORY_UPDATE_NOT_ALLOWED);
            }
            
                
            
            // checkIfCategoryExists throws before anything is deleted, so a category conflict
            // leaves the old configuration in place.
            if(categoryChanged)
            {
                checkIfCategoryExists(dobj,category);
                // The old format registration is deleted in the database at once, not through
                // dobj. dobj still holds the old TYPE at this point, which
                // deleteOldCategoryConfigruations relies on.
                deleteOldCategoryConfigruations(dobj);
            }
        }
        
        
        
        // updateLogStoreInfo runs only when updateModificationInfo returned true and the category
        // actually changed.
        if(updateModificationInfo(response,dobj,requestInfo,category)&&((!categoryChanged)||updateLogStoreInfo(requestInfo, oldCategory, category, dobj)))
        {
            
            
            // The write goes through the persistence chosen by usePersistenceLite for this
            // request, while the read above used the default persistence.
            PersistenceHandler.getPersistence(LogSourceConfigUtil.usePersistenceLite(requestInfo)).update(dobj);
            // Log-collector sync gets a DEVICE UPDATE notice for the first Hosts row's HOST_ID.
            LCUpdateHandler.handleUpdateRequest((Long)dobj.getFirstValue("Hosts", "HOST_ID"),LCModifiedOperation.UPDATE, LCModifiedCategory.DEVICE);
            
            postUpdateAction(requestInfo);
            
            
            // getString throws if the request has no NAME, and by then the update is already
            // persisted.
            AuditHandler.hostUpdateAudit(requestInfo.getString("NAME"));
            
        }
        else
        {
            return false;
        }
        
        
        
        
        return true;
        
        
    }
    
    
    /**
     * Removes the ELAConfiguredLogFormats row that pairs the device with its current category's
     * default log format. Registrations for other formats stay. IBM AS/400 devices also lose their
     * IBMDeviceConfigurations rows.
     */
    private void deleteOldCategoryConfigruations(DataObject dataObject) throws DataAccessException
    {
        Long deviceId=(Long)dataObject.getFirstValue("HostDetails", "HOST_ID");
        
        String deviceCategory=(String)dataObject.getFirstValue("HostDetails", "TYPE");
        
        
        String format=DeviceCategory.getDefaultLogFormat(deviceCategory);
        
        
        if(deviceCategory.equals("IBM AS/400"))
        {
            Criteria criteria = new Criteria(Column.getColumn("IBMDeviceConfigurations", "DEVICE_ID"), deviceId, QueryConstants.EQUAL);

            
            ITSFDBUtil.deleteExistingRows("IBMDeviceConfigurations", criteria);
            
        }


        Criteria criteria=new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"),LogFormats.getFormatID(format),QueryConstants.EQUAL);
        
        
        criteria=criteria.and(new Criteria(Column.getColumn("ELAConfiguredLogFormats","DEVICE_ID"),deviceId,QueryConstants.EQUAL));
        
        ITSFDBUtil.deleteExistingRows("ELAConfiguredLogFormats", criteria);
    
    }


    
    /**
     * Looks for hosts on the same NODE_INFO_ID that already hold the target category, and throws
     * DEVICE_CATEGORY_ALREADY_CONFIGURED if any HostDetails row matches.
     */
    private void checkIfCategoryExists(DataObject dataObject,String category) throws DataAccessException, BaseStatusCode
    {
        
        Criteria criteria=new Criteria(Column.getColumn("Hosts","NODE_INFO_ID"),dataObject.getFirstValue("Hosts","NODE_INFO_ID"),QueryConstants.EQUAL);
        
        // Hypervisor is tested before isSyslogDevice so that it matches on its exact TYPE, not on
        // the broader syslog criteria that other syslog categories share.
        if(category.equals("Hypervisor"))
        {
            criteria=criteria.and(new Criteria(Column.getColumn("HostDetails","TYPE"),category,QueryConstants.EQUAL));
        }
        else if(DeviceCategory.isSyslogDevice(category))
        {
            criteria=criteria.and(DeviceUtil.getSyslogCriteria());
        }
        else
        {
            criteria=criteria.and(new Criteria(Column.getColumn("HostDetails","TYPE"),category,QueryConstants.EQUAL));
        
        }
        
        DataObject dataObject2=PersistenceHandler.getPersistence().get(Arrays.asList("Hosts","HostDetails"), criteria);
        
        if(dataObject2.containsTable("HostDetails"))
            throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.DEVICE_CATEGORY_ALREADY_CONFIGURED);
        
        

    }


    /**
     * Returns true when the new category needs the old configuration removed, false when the two
     * are treated as the same family, and throws when the move is not permitted. For example,
     * Extended Application Windows to Extended Application Syslog throws
     * DEVICE_CATEGORY_UPDATE_NOT_ALLOWED.
     */
    private boolean checkCategoryChange(String category, String oldCategory) throws BaseStatusCode
    {
        if (oldCategory.equals("Windows") && category.equals("Extended Application Windows"))
        {
            return false;
        }
        else if (oldCategory.equals("Extended Application Windows") && category.equals("Windows"))
        {
            return false;
        }
        else if (oldCategory.equals("Extended Application Syslog") && (DeviceCategory.isSyslogDevice(category)&&!category.equals("Hypervisor")))
        {
            return false;
        }
        else if (oldCategory.equals("Extended Application Syslog") && category.equals("Windows"))
        {
            return true;
        }
        else if (!oldCategory.equals(category)  && (oldCategory.equals("Extended Application Windows") || oldCategory.equals("Extended Application Syslog")))
        {
            throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.DEVICE_CATEGORY_UPDATE_NOT_ALLOWED);
        }

        else if(DeviceCategory.isSyslogDevice(oldCategory)&&DeviceCategory.isSyslogDevice(category))
        {
            
            if(oldCategory.equals("Hypervisor")&&category.equals("Hypervisor"))
        
                return false;
            
            if(oldCategory.equals("Hypervisor")&&DeviceCategory.isSyslogDevice(category))
                return true;
            
            
            if(DeviceCategory.isSyslogDevice(oldCategory)&&category.equals("Hypervisor"))
                return true;
            
            return false;
            
        }
        else
        {
        
        // Outside the special families, any difference in the category name counts as a change.
        return !oldCategory.equals(category);
        
        }
        
    
    }
    
    
    /**
     * Points the device at the log store of its new category after a category change. The format
     * comes from LOG_FORMAT in the request when present, and otherwise from the new category's
     * default. The format registration is found or created in the database, and logStore.configure
     * is called. The method returns true whenever no exception is raised.
     */
    @Override
    public boolean updateLogStoreInfo(JSONObject requestInfo, String oldCategory, String newCategory, DataObject dataObject) throws BaseStatusCode, DataAccessException
    {
        
        
        JSONObject individualDeviceInfo= new JSONObject();
        try
        {
            // The device name comes from the loaded ELANetworkNodeInfo row, not from the request.
            // A JSONException is printed and leaves NAME out.
            individualDeviceInfo.put("NAME", dataObject.getFirstValue("ELANetworkNodeInfo", "NAME"));
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
        
        String format=null;
        
        if(requestInfo.has("LOG_FORMAT"))
        {
            try
            {
                format=LogFormats.getFormat(requestInfo.getString("LOG_FORMAT"));
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            format=DeviceCategory.getDefaultLogFormat(newCategory);
        }
        
        
        LogStore logStore=LogStoreHandler.getLogStore(newCategory,format);
        
        LogStoreInfo logsourceInfo=new LogStoreInfo();
        logsourceInfo.setDeviceInfo(individualDeviceInfo);
        logsourceInfo.setRequestInfo(requestInfo);
        
        
        // Unlike the add path, which adds the registration row to the parent DO, this step looks
        // up or inserts the registration directly in the database.
        Long formatConfigId=checkAndRegisterFormatConfig((Long)dataObject.getFirstValue("HostDetails", "HOST_ID"),LogFormats.getFormatID(format));
        
        logsourceInfo.setFormatConfigID(formatConfigId);
        logsourceInfo.setDefault(Boolean.TRUE);
        logsourceInfo.setMonitorinterval(requestInfo.optLong("MON_INTERVAL", BaseConfigHandler.DEFAULT_MONITORINTERVAL));
        
        
        // A collector is set only when the request names COLLECTOR_ID.
        if(requestInfo.has("COLLECTOR_ID"))
        {
            Long colId = requestInfo.optLong("COLLECTOR_ID");
            if (colId != null)
                logsourceInfo.setLogCollectorID(colId);
        }
        
        logsourceInfo.setLogFormat(format);
        
        logStore.configure(logsourceInfo);
        
        return true;
    
    }
    
    
    
    
    /**
     * Sets the parent config DO on info and adds the format registration row to it. A new node
     * record gets a freshly initialised DO. An existing node reuses its configured device entry,
     * and returns false if isAlreadyConfigured reports the device as already set up. If no entry
     * is found, a fresh DO is initialised. Nothing is written here, because commitConfigInfo
     * persists the DO later.
     */
    protected boolean initParentConfigInfo(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode
    {
        
        DataObject configDO = null;
        
        if (info.getLogsourceIdentityInfo().isNewRecord())
        {
            configDO = LogSourceConfigUtil.initializeParentConfigDO(info);
        }
        else
        {
            
            configDO = LogSourceConfigUtil.findConfiguredDeviceEntry(info);
            
            
            if (configDO != null)
            {
                try
                {
                    info.setConfiguredDeviceID((Long)configDO.getFirstValue("Hosts", "HOST_ID"));
                    
                    if(isAlreadyConfigured(processResponseInfo,info))
                    {
                        return false;
                    }
                }
                catch(Exception exp)
                {
                    // Failures while reading HOST_ID or running isAlreadyConfigured are reported
                    // as status code 7427.
                    throw BaseStatusCode.getBaseStatusCode(7427);
                }
            }
            else
            {
                configDO = LogSourceConfigUtil.initializeParentConfigDO(info);
                
            }
            
            
        }
        
        info.setLogsourceConfigDO(configDO);
        registerFormatConfig(processResponseInfo, info);
        
        return true;
        
    
    }
    
    
    /**
     * Persists the config and then configures the log store. The add audit and the clearing of the
     * UserAccessResource cache happen only when both steps return true. Any exception, including
     * one from the audit, is printed and gives false.
     */
    private boolean createConfigInformation(JSONObject processResponseInfo, LogSourceInfo info, JSONObject individualDeviceInfo) throws BaseStatusCode
    {
        
        boolean status=true;
        try
        {
            
            if (commitConfigInfo(processResponseInfo, info) && configureLogStore(info, individualDeviceInfo))
            {
                
                AuditHandler.hostAddAudit(individualDeviceInfo.getString("NAME"));
                UserAccessResource.removeAllCache();
                
                return true;
                
            }
            
        }
        catch(Exception exp)
        {
            
            exp.printStackTrace();
            status=false;
            
        }
        
        
        
        return status;
        
    }
    
    
    /**
     * Refreshes the hosts cache from the DO before writing it, then persists it through the
     * persistence chosen by isAdsSync. The DO returned by the update replaces the one on info, so
     * later reads such as FORMAT_CONFIG_ID in getLogStoreInfo and the configured device ID come
     * from the written data. A null DO becomes status code 7427.
     */
    private boolean commitConfigInfo(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode, DataAccessException
    {
        if (info.getLogsourceConfigDO() != null)
        {
            
            HostDBHandler.addOrUpdateHostsCache(info.getLogsourceConfigDO());
            DataObject dobj=PersistenceHandler.getPersistence(info.isAdsSync()).update(info.getLogsourceConfigDO());
            info.setLogsourceConfigDO(dobj);
            
            info.setConfiguredDeviceID((Long)dobj.getFirstValue("Hosts", "HOST_ID"));
            return true;
        }
        else
        {
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
        
    }
    
    
    /**
     * Adds a row to the in-memory parent DO that pairs this device's HOST_ID with the format id of
     * info's log format. The row is stored only when commitConfigInfo writes the DO, and any
     * exception here becomes status code 7427.
     */
    @Override
    public boolean registerFormatConfig(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode
    {
        try
        {
            DataObject configDO = info.getLogsourceConfigDO();
            Row formatRegistration = new Row("ELAConfiguredLogFormats");
            formatRegistration.set("DEVICE_ID", configDO.getFirstValue("Hosts", "HOST_ID"));
            formatRegistration.set("FORMAT_ID", LogFormats.getFormatID(info.getLogFormat()));
            configDO.addRow(formatRegistration);
        }
        catch(Exception exp)
        {
            
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
        
        return true;
        
    
    }
    
    
    /**
     * Looks up the registration for this device and format, and inserts it when none exists, so a
     * repeated call reuses the existing row. Either way it returns FORMAT_CONFIG_ID from the row
     * found or added. A DataAccessException becomes status code 7432.
     */
    public long checkAndRegisterFormatConfig(Long deviceId,Long formatId) throws BaseStatusCode
    {
        try
        {
            Criteria criteria=new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"),formatId,QueryConstants.EQUAL).and(new Criteria(Column.getColumn("ELAConfiguredLogFormats","DEVICE_ID"),deviceId,QueryConstants.EQUAL));
            
            

            DataObject dataObject=PersistenceHandler.getPersistence().get("ELAConfiguredLogFormats",criteria);
            
            
            if(!dataObject.containsTable("ELAConfiguredLogFormats"))
            {
                dataObject=PersistenceHandler.getPersistence().constructDataObject();
                
                Row formatRegistration = new Row("ELAConfiguredLogFormats");
                formatRegistration.set("DEVICE_ID", deviceId);
                formatRegistration.set("FORMAT_ID", formatId);
                dataObject.addRow(formatRegistration);
                
                dataObject=PersistenceHandler.getPersistence().add(dataObject);
                
            }
            
            return (Long)dataObject.getFirstValue("ELAConfiguredLogFormats", "FORMAT_CONFIG_ID");
        }
        catch(DataAccessException e)
        {
            throw BaseStatusCode.getBaseStatusCode(7432);
        }
    }


    /**
     * By default every entry may be configured.
     */
    @Override
    public boolean isAllowed(JSONObject processResponseInfo, LogSourceInfo info)
    {
        
        return true;
    
    
    }
    
    /**
     * Hook run just before the config is persisted. It does nothing by default.
     */
    @Override
    public void preConfigureAction(LogSourceInfo info) throws BaseStatusCode
    {
        
        
    
    }
    
    
    /**
     * Hook run after createConfigInformation with its result. It does nothing by default.
     */
    @Override
    public void postConfigureAction(boolean status, LogSourceInfo info) throws BaseStatusCode
    {
    
    }
    
    
    /**
     * Delete hook. It does nothing by default.
     */
    @Override
    public void preDeleteAction(JSONObject customInfo) throws BaseStatusCode
    {
    
    }
    
    
    /**
     * Delete hook that receives the delete result. It does nothing by default.
     */
    @Override
    public void postDeleteAction(boolean status, JSONObject customInfo) throws BaseStatusCode
    {
    
    }
    
    
    /**
     * By default the entries pass through unchanged.
     */
    @Override
    public JSONArray customizeInputData(JSONObject processResponseInfo, JSONArray info, LogSourceInfo commonInfo) throws BaseStatusCode
    {
        return info;
    }
    
    
    /**
     * Copies each of the four result arrays that processResponseInfo holds into the response, and
     * returns false if any one is present. For example, DUPLICATE_DEVICE holding one name adds
     * that array and returns false. A null response returns false at once. An exception is
     * printed, and the status reached so far is returned.
     */
    @Override
    public boolean finalizeResponse(ResponseBuilder response, JSONObject json) throws BaseStatusCode
    {
        
        if(response==null)
            return false;
        
        boolean status=true;
        
        try
        {
            if(json.has("UNKNOW_DEVICE"))
            {
                status=false;
                response.appendValue("UNKNOW_DEVICE", json.getJSONArray("UNKNOW_DEVICE"));
            }
            if(json.has("DUPLICATE_DEVICE"))
            {
                status=false;
                response.appendValue("DUPLICATE_DEVICE", json.getJSONArray("DUPLICATE_DEVICE"));
            }
            if (json.has("ALREADY_CONFIGURED_SYSLOG"))
            {
                status = false;
                response.appendValue("ALREADY_CONFIGURED_SYSLOG", json.getJSONArray("ALREADY_CONFIGURED_SYSLOG"));
            }
            
            
            if(json.has("ALREADY_CONFIGURED_WINDOWS"))
            {
                status=false;
                response.appendValue("ALREADY_CONFIGURED_WINDOWS", json.getJSONArray("ALREADY_CONFIGURED_WINDOWS"));
            }

            
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
    
        }
        
        
        return status;
    
    
    }
    
    
    /**
     * Chooses the log store by the device category and log format of info, and configures it with
     * getLogStoreInfo's result. Its boolean result is returned, and any exception becomes status
     * code 7427.
     */
    @Override
    public boolean configureLogStore(LogSourceInfo info, JSONObject individualDeviceInfo) throws BaseStatusCode
    {
        
        try
        {
            LogStore logstore=LogStoreHandler.getLogStore(info.getDeviceCategory(),info.getLogFormat());
            
            return logstore.configure(getLogStoreInfo(individualDeviceInfo,info));
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
            throw BaseStatusCode.getBaseStatusCode(7427);
        }
        
    
    }
    
    
    /**
     * Runs only when info asks for DNS verification, and otherwise returns the input unchanged.
     * Each NAME is resolved. Names that fail to resolve are gathered under UNKNOW_DEVICE and
     * dropped, and resolved entries get IPADDRESS and FQDN set in place and are kept.
     */
    protected JSONArray doPreDnsVerification(JSONObject processResponseInfo, LogSourceInfo info, JSONArray deviceInfo) throws JSONException
    {
        if (info.doPrednsVerification())
        {
            
            JSONArray unknwonDevice = new JSONArray();
            JSONArray selectedDevice = new JSONArray();
            
            for (int index = 0; index < deviceInfo.length(); index++)
            {
                JSONObject device = deviceInfo.getJSONObject(index);
                InetAddress inetAddress = DeviceConfigUtil.resolveDNSForDevice(device.getString("NAME"));
                
                if (inetAddress == null)
                {
                    unknwonDevice.put(device.getString("NAME"));
                }
                else
                {
                    device.put("IPADDRESS", inetAddress.getHostAddress());
                    String fqdn = inetAddress.getCanonicalHostName();
                    device.put("FQDN", fqdn.equals(inetAddress.getHostAddress())?inetAddress.getHostName():fqdn);
                    selectedDevice.put(device);
                }
            }
            
            addUnknownDevice(processResponseInfo, unknwonDevice);
            return selectedDevice;
        }
        
        else
        {
            return deviceInfo;
        }
        
    
    }
    
    
    /**
     * Appends the entry's name to DUPLICATE_DEVICE, creating the array on first use. Repeated
     * names are not merged, and errors are only printed.
     */
    protected void addDuplicateDevice(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode
    {
        try
        {
            JSONArray array=processResponseInfo.optJSONArray("DUPLICATE_DEVICE");
            if (array == null)
            {
                array=new JSONArray();
                array.put(info.getLogsourceIdentityInfo().getName());
                processResponseInfo.put("DUPLICATE_DEVICE", array);
            }
            else
            {
                array.put(info.getLogsourceIdentityInfo().getName());
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }

    }
    
    
    /**
     * Appends the entry's name to ALREADY_CONFIGURED_SYSLOG, creating the array on first use.
     * Errors are only printed.
     */
    protected void addAlreadyConfiguredSyslogDevices(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode
    {
        try
        {
            JSONArray array = processResponseInfo.optJSONArray("ALREADY_CONFIGURED_SYSLOG");
            if (array == null)
            {
                array=new JSONArray();
                array.put(info.getLogsourceIdentityInfo().getName());
                processResponseInfo.put("ALREADY_CONFIGURED_SYSLOG", array);
            }
            else
            {
                array.put(info.getLogsourceIdentityInfo().getName());
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }

    }
    
    /**
     * Appends the entry's name to ALREADY_CONFIGURED_WINDOWS, creating the array on first use.
     * Errors are only printed.
     */
    protected void addAlreadyConfiguredWindowsDevices(JSONObject processResponseInfo, LogSourceInfo info) throws BaseStatusCode
    {
        try
        {
            JSONArray array = processResponseInfo.optJSONArray("ALREADY_CONFIGURED_WINDOWS");
            if (array == null)
            {
                array=new JSONArray();
                array.put(info.getLogsourceIdentityInfo().getName());
                processResponseInfo.put("ALREADY_CONFIGURED_WINDOWS", array);
            }
            else
            {
                array.put(info.getLogsourceIdentityInfo().getName());
            }
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }

    }
    
    
    /**
     * An empty array is skipped. A non-empty one replaces any UNKNOW_DEVICE array already stored
     * instead of being merged with it.
     */
    protected void addUnknownDevice(JSONObject processResponseInfo,JSONArray unknwonDevice)
    {
        try
        {
            if(unknwonDevice.length()>0)
            processResponseInfo.put("UNKNOW_DEVICE", unknwonDevice);
        }
        catch(Exception exp)
        {
            exp.printStackTrace();
        }
        
    }
    
    
    /**
     * Builds the add-path LogStoreInfo. The format is normalised through LogStoreHandler for the
     * category, and FORMAT_CONFIG_ID is read from the registration row in the config DO, so this
     * runs after commitConfigInfo has stored the written DO. Without MON_INTERVAL the default of
     * 10 is used, and a collector is set only when info has one.
     */
    protected LogStoreInfo getLogStoreInfo(JSONObject individualDeviceInfo, LogSourceInfo info) throws DataAccessException
    {
        String format=LogStoreHandler.getLogFormat(info.getDeviceCategory(), info.getLogFormat());
        
        
        JSONObject requestInfo=info.getRequestedInfo();
        LogStoreInfo logsourceInfo=new LogStoreInfo();
        
        logsourceInfo.setRequestInfo(requestInfo);
        logsourceInfo.setDeviceInfo(individualDeviceInfo);
        logsourceInfo.setLogFormat(format);
        logsourceInfo.setFormatConfigID((Long)info.getLogsourceConfigDO().getFirstValue("ELAConfiguredLogFormats", "FORMAT_CONFIG_ID"));
        logsourceInfo.setDefault(Boolean.TRUE);
        logsourceInfo.setMonitorinterval(requestInfo.optLong("MON_INTERVAL", BaseConfigHandler.DEFAULT_MONITORINTERVAL));
        
        
        
        Long colId = info.getCollectorId();
        
        if(colId!=null)
            logsourceInfo.setLogCollectorID(colId);
        
        
        return logsourceInfo;
    
    }


    /**
     * Hook run before the rows are loaded for an update. It does nothing by default.
     */
    @Override
    public void preUpdateAction(JSONObject customInfo) throws BaseStatusCode
    {
    
    }


    /**
     * Clears the display-name cache for the request's DEVICE_ID. getLong needs a single numeric
     * value, and a JSONException is printed without stopping the update.
     */
    @Override
    public void postUpdateAction(JSONObject customInfo) throws BaseStatusCode
    {
        
        if(customInfo.has("DEVICE_ID"))
        {
            try
            {
                PostActionsHandler.removeDisplayNameCache(customInfo.getLong("DEVICE_ID"));
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
        }
    
    }
    

}
