/*
 * Static helpers that build query criteria for device tables over columns of Hosts, HostDetails,
 * ELANetworkNodeInfo and ELALogCollectors. getDeviceFilterCriteria reads optional request
 * parameters and merges a criteria for each one present through
 * ITSFCommonUtil.getCombinedCriteria, using the private dashboard-status and category builders.
 * getDeviceCriteriaFromUserResource limits rows to the device ids in the request and to what the
 * caller may access. checkISAllowedDeviceList checks a single requested device id against
 * delegation.
 */
package com.calvodex.itsf.common.settings.model.database.device;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SortColumn;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.request.handler.ClientTableDBRequestHandler;
import com.calvodex.itsf.common.factory.UserAccessHandler;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LogCollectorStatus;
import com.calvodex.itsf.common.logsource.constants.LogCollectionStatus;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.settings.request.handlers.EmberRequestValidator;
import com.calvodex.itsf.common.util.ITSFCommonUtil;

import java.util.HashSet;
import java.util.Set;

public class DeviceBasedFilters 
{
  
  /**
   * Default search and default sort both use Hosts.DISPLAY_NAME.
   */
  public static Column getDefaultSearchColumn()
  {
    return Column.getColumn("Hosts", "DISPLAY_NAME");
  }
  
  public static SortColumn getDefaultSortColumn()
  {
    return new SortColumn(Column.getColumn("Hosts", "DISPLAY_NAME"), true);
  }
  
  
    public static Criteria getDeviceFilterCriteria(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler)
    {
      // criteria stays null when none of the recognised parameters is present, so the method can
      // return null.
      Criteria criteria = null;
      // DEVICE_TYPE carries a dashboard status string. Only ENABLED, DISABLED, ACTIVE and INACTIVE
      // produce a criteria; any other value makes dashBoardFilterBasedonStatus return null.
      Object deviceStatus = requestHandler.getOptObject("DEVICE_TYPE", null);
      if(deviceStatus!=null)
      {
        criteria = ITSFCommonUtil.getCombinedCriteria(criteria, dashBoardFilterBasedonStatus(deviceStatus.toString()));
      }
      Object localDeviceFlag = requestHandler.getOptObject("GET_LOCAL_DEVICE", null);
      // Boolean.valueOf on the string form accepts only "true" in any letter case. For example,
      // "TRUE" turns this filter on, while "1" or "yes" do not.
      if(localDeviceFlag != null && Boolean.valueOf(localDeviceFlag.toString()))
      {
    	// Keeps only hosts whose ISINHERITED column equals 0.
    	criteria = ITSFCommonUtil.getCombinedCriteria(criteria, new Criteria(Column.getColumn("HostDetails", "ISINHERITED"), 0,QueryConstants.EQUAL));
      }
      Object unknonwDevice = requestHandler.getOptObject("SKIP_UNKNOWN_DEVICE", null);
      if(unknonwDevice!=null && Boolean.valueOf(unknonwDevice.toString()))
      {
        // These four NOT_EQUAL conditions on HostDetails.TYPE drop hosts of type Application,
        // Extended Application Windows, Extended Application Syslog and Unknown.
        criteria = ITSFCommonUtil.getCombinedCriteria(criteria, new Criteria(Column.getColumn("HostDetails", "TYPE"), "Application", QueryConstants.NOT_EQUAL));
        criteria = ITSFCommonUtil.getCombinedCriteria(criteria, new Criteria(Column.getColumn("HostDetails", "TYPE"), "Extended Application Windows", QueryConstants.NOT_EQUAL));
        criteria = ITSFCommonUtil.getCombinedCriteria(criteria, new Criteria(Column.getColumn("HostDetails", "TYPE"), "Extended Application Syslog", QueryConstants.NOT_EQUAL));
        criteria = ITSFCommonUtil.getCombinedCriteria(criteria, new Criteria(Column.getColumn("HostDetails", "TYPE"), "Unknown", QueryConstants.NOT_EQUAL));
      }
      
      Object osType = requestHandler.getOptObject("OS_TYPE", null);
      Object subType = requestHandler.getOptObject("CATEGORY_TYPE", null);
      Object categoryID = requestHandler.getOptObject("CATEGORY_ID", null);
      // The category filter is applied only when OS_TYPE is present. CATEGORY_TYPE and CATEGORY_ID
      // may be null and are passed through unchanged.
      if(osType != null)
      {
        criteria = ITSFCommonUtil.getCombinedCriteria(criteria, deviceManagementFilterBasedOnCategory(categoryID,  osType.toString(), subType));
      }
      return criteria;
    }
    
    
    /**
     * A case-insensitive WINDOWS matches HostDetails.TYPE equal to Windows, optionally narrowed to
     * a domain or a workgroup. A case-insensitive SYSLOG uses DeviceUtil.getSyslogCriteria, and
     * every other value uses DeviceUtil.getOtherDevicesCriteria.
     */
    private static Criteria deviceManagementFilterBasedOnCategory(Object id , String osType, Object subType)
    {
      if(osType != null && osType.toString().equalsIgnoreCase("WINDOWS")) 
      {
        Criteria crit = new Criteria(Column.getColumn("HostDetails", "TYPE"), "Windows",QueryConstants.EQUAL);
        // The narrowing happens only when both the subtype and the id are given.
        if(subType != null && id != null)
        {
          String subtypeString = subType.toString();
          // The id may arrive as a Long or as any object whose text is a number. For example, the
          // String "12" becomes 12, while non-numeric text throws NumberFormatException.
          Long categoryID = (id instanceof Long) ? (Long) id: Long.valueOf(id.toString());
          // An id of zero or less skips the narrowing, so categoryID 0 lists all Windows hosts.
          if(categoryID > 0)
          {
            // Only DOMAIN, in any case, filters on DOMAIN_ID. Every other subtype, not just a
            // workgroup one, filters on WORKGROUP_ID.
            if(subtypeString.equalsIgnoreCase("DOMAIN"))
            {
              crit = crit.and(Column.getColumn("ELANetworkNodeInfo", "DOMAIN_ID"), categoryID,QueryConstants.EQUAL);
            }
            else
            {
              crit = crit.and(Column.getColumn("ELANetworkNodeInfo", "WORKGROUP_ID"), categoryID,QueryConstants.EQUAL);
            }
          }
        }
        return crit;
      }
      else if(osType.equalsIgnoreCase("SYSLOG")) 
      {
        return DeviceUtil.getSyslogCriteria();
      }
      else 
      {
        return DeviceUtil.getOtherDevicesCriteria();
      }
    }
    
    

  
  
  /**
   * When the request holds requestkey, the method builds an IN criteria over the requested values,
   * after a HashSet drops duplicates. A caller without full data access gets a second IN over its
   * allowed devices joined with and, so only ids in both sets match. For example, a request for 1,
   * 2 and 3 with allowed devices 2, 3 and 4 leaves 2 and 3. Without the key,
   * UserAccessHandler.getDeviceCriteria supplies the criteria.
   */
  public static Criteria getDeviceCriteriaFromUserResource(ClientRequestHandler elarequestHandler , ClientTableDBRequestHandler requestHandler , String tableName, String columnName, String requestkey) throws BaseStatusCode
  {
    Criteria criteria = null;

     
    if(requestHandler.containsParameter(requestkey))
    {
      Set<Object> set = new HashSet<>(requestHandler.getCustomValues(requestkey, tableName, columnName,true));
      // IN selects rows whose column value is in the given array.
      criteria = new Criteria(Column.getColumn(tableName, columnName), set.toArray(new Object[set.size()]),QueryConstants.IN);
      if(!EmberRequestValidator.checkItHasFullDataAccess(elarequestHandler))
      {
        Set<Long> allowedDevice = EmberRequestValidator.getAllAllowedDevices(elarequestHandler);
        criteria = criteria.and(new Criteria(Column.getColumn(tableName, columnName), allowedDevice.toArray(new Long[allowedDevice.size()]),QueryConstants.IN));
      }
    }
    else
    {
      criteria = UserAccessHandler.getDeviceCriteria(elarequestHandler, requestHandler, tableName, columnName, requestkey);

    }
    return criteria;
  }
  
  private static Criteria dashBoardFilterBasedonStatus(String deviceStatus)
  {
    // The string match is case-sensitive, so "enabled" falls through to the null return.
    switch(deviceStatus)
    {
      case "ENABLED":
        // ENABLED matches any log collection status other than DISABLED.
        return new Criteria(Column.getColumn("HostDetails", "LOG_COLLECTION_STATUS"), LogCollectionStatus.DISABLED.getStatus(), QueryConstants.NOT_EQUAL); 

      case "DISABLED":
        return new Criteria(Column.getColumn("HostDetails", "LOG_COLLECTION_STATUS"), LogCollectionStatus.DISABLED.getStatus(), QueryConstants.EQUAL);
        
      case "ACTIVE":
        // ACTIVE requires that log collection is not DISABLED and that the collector STATUS equals
        // none of the sixteen LogCollectorStatus values listed below. It also requires
        // HostDetails.STATUS to equal the org status code of base status 0.
        Criteria active = new Criteria(Column.getColumn("HostDetails", "LOG_COLLECTION_STATUS"), LogCollectionStatus.DISABLED.getStatus(), QueryConstants.NOT_EQUAL);
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.INSTALLFAILED.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.CRASHED.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.UPGRADEFAILED.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.INSTALLFAILEDACCESSDENIED.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.STOPSCHEDULED.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.STOPACTIONSTARTED.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.START_MANUAL.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.RESTART_MANUAL.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.STOPPED.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.STOP_MANUAL.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.AGENT_ALREADY_INSTALLED.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.AUDIT_SERVICE_UNAVAILABLE.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.ACCESS_RESTRICTION_SELINUX.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.SSH_CONNECTION_FAILURE.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.MANUAL_INSTALL.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("ELALogCollectors", "STATUS"), LogCollectorStatus.PLATFORM_NOT_SUPPORTED.getStatus(), QueryConstants.NOT_EQUAL));
        active = active.and(new Criteria(Column.getColumn("HostDetails", "STATUS"), BaseStatusCode.getBaseStatusCode(0).getOrgStatusCode(), QueryConstants.EQUAL));
        return active;
    
      case "INACTIVE":
        // INACTIVE matches hosts whose collection is DISABLED or whose HostDetails.STATUS differs
        // from the base-status-0 code. Collector status is not checked here.
        Criteria inactive = new Criteria(Column.getColumn("HostDetails", "LOG_COLLECTION_STATUS"), LogCollectionStatus.DISABLED.getStatus(), QueryConstants.EQUAL);
        return inactive.or(new Criteria(Column.getColumn("HostDetails", "STATUS"), BaseStatusCode.getBaseStatusCode(0).getOrgStatusCode(), QueryConstants.NOT_EQUAL));
    }
    // Any value other than the four handled cases yields null.
    return null;
  }
  
  /**
   * Returns true when the request has no device id under requestKey, or when EmberRequestValidator
   * reports that device as delegated to the caller. Returns false otherwise.
   */
  public static boolean checkISAllowedDeviceList(ClientRequestHandler elarequestHandler, ClientTableDBRequestHandler requestHandler , String requestKey) throws BaseStatusCode
  {
    Object deviceID = requestHandler.getOptLong(requestKey, null);
    if(deviceID == null || EmberRequestValidator.isDeviceDelegated(elarequestHandler,(Long) deviceID))
    {
      return true;
    }
    return false;
    
  }

 
}
