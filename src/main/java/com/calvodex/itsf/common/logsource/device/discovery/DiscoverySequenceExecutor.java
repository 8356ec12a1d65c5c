/*
 * Reacts to completed Windows discoveries and chooses what to do from the "windowsdiscoverytype"
 * callback argument, which defaults to domain discovery. For a domain callback it works out how
 * many devices may still be added automatically: maxInitialServerCount minus the current Hosts row
 * count. It passes that budget to AddWindowsDeviceListener, which adds controllers and then
 * servers, and it starts further discovery runs for each domain through DiscoveryHandler. For a
 * device-discovery callback it fills in missing domain or workgroup IDs on stored network node
 * rows. callBack is synchronized, so on one instance each call refreshes currentDevices and uses
 * it before another call can change it.
 */
package com.calvodex.itsf.common.logsource.device.discovery;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.domain.ADSDomainHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.callback.CallBackArguments;
import com.calvodex.itsf.common.callback.CommonCallBack;
import com.calvodex.itsf.common.discovery.DiscoveryHandler;
import com.calvodex.itsf.common.discovery.DiscoveryUtilHandler;
import com.calvodex.itsf.common.handlers.workgroup.WorkgroupHandler;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.network.node.cache.NetworkNodeInfo;
import com.calvodex.itsf.common.network.node.cache.NodeCacheHandler;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverySequenceExecutor implements CommonCallBack {

	/**
	 * Upper bound on the Hosts count that domain callbacks fill up to; with 5 here and 2 existing
	 * hosts, the budget is 3.
	 */
	private int maxInitialServerCount 	= 5;
	/**
	 * Overwritten from the Hosts row count at the start of every callBack and read only by
	 * handleDomainDeviceConfigurationS.
	 */
	private int currentDevices    		= 0;//1st time 0
	private static final Logger LOGGER = Logger.getLogger(DiscoverySequenceExecutor.class.getName());
	
	@Override
	public synchronized void callBack( CallBackArguments pCallBackArguments ) {

		// Discovery types: 1 = domain, 2 = workgroup, 4 = windows device
		int discoveryType = 1;
		// Counted before any dispatch, so devices added by earlier callbacks shrink the budget of
		// this one.
		currentDevices = getExistingDeviceCount();
		if( pCallBackArguments != null && pCallBackArguments.get("windowsdiscoverytype" ) != null) {
			try {
				// A value that does not parse prints its stack trace and keeps the default of 1,
				// so the callback is then handled as a domain discovery.
				discoveryType = Integer.valueOf( pCallBackArguments.get("windowsdiscoverytype" ).toString() );
			} catch ( Exception exp) {
				exp.printStackTrace();
			}
			LOGGER.info("discoveryType collected from callbackArguments  : "+discoveryType);
		}
		
		 if( discoveryType == 1 ) { 
			LOGGER.info("Callback recived from domain discovery, type  : "+discoveryType);
			//Adding devices and schedule Different Priority Discoveries 
			if( pCallBackArguments != null ) {
				String domaiName = (String) pCallBackArguments.get("domain_name");
				LOGGER.info("DomainDeviceConfigurations started with domain reference  : "+domaiName);
				handleDomainDeviceConfigurationS( domaiName );
			}else {
				LOGGER.info("DomainDeviceConfigurations started with null reference  : "+discoveryType);
				handleDomainDeviceConfigurationS( null );
			}
			LOGGER.info("DomainDeviceConfigurations completed successfully  : "+discoveryType);
		} else if( discoveryType == 2 ){
			 LOGGER.info("Callback recived from workgroup discovery, type  : "+discoveryType);
		} else if (discoveryType == 4) {
			LOGGER.info("Callback recieved from device discovery, type  : "+discoveryType);
			try {
			handleDomainIdUpdation();
			LOGGER.info("Windows device discovery callback executed successfully. Domain/workgroup information updated successfully.");
			} catch (DataAccessException | JSONException | BaseStatusCode ex  ) {
				LOGGER.info("Exception while executing windows device discovery callback"+ex.getMessage());
			}
		} else {
			 LOGGER.info("Invalid discoveryType called  : "+discoveryType);
		 }
	}
    /**
     * Starts discovery for each workgroup record with the arguments shown. A failing record is
     * logged and the loop continues, and a null or empty list is only logged.
     */
    private void handleWorkGroupDeviceConfigurationS() throws BaseStatusCode{
		
		JSONArray workGroupsArray = WorkgroupHandler.getAllWorkGroup();
		if( workGroupsArray != null && workGroupsArray.length() > 0 ) {
				for(int index=0; index<workGroupsArray.length(); index++) {
				  try {
	             	JSONObject workRecord = workGroupsArray.getJSONObject( index );
	                DiscoveryHandler.startWindowsObjectDiscovery( workRecord , false , true , 8 , 2 );
	             }catch( Exception exp) {
	             	LOGGER.info("Exception while adding discovered domain, all workgroups :"+workGroupsArray+"   index : "+ index+",  exception details :"+exp.getMessage() );
	             }
			  }
	    }else {
			LOGGER.info("No valid workgroups are discovered");
		}
	}
	
	/**
	 * Leaves the budget at 0 when existing devices reach the cap; with 7 hosts and a cap of 5, no
	 * controller or server is added and each domain only gets the discovery runs in the else
	 * branch and the final one.
	 */
	private void handleDomainDeviceConfigurationS( String pDomainName ){
		
	  AtomicInteger count = new AtomicInteger();
		if( maxInitialServerCount > currentDevices ) {
			count.set( maxInitialServerCount - currentDevices );
		}
		
		JSONArray domainsArray = null;
		if( pDomainName == null ) {
			domainsArray =  ADSDomainHandler.getDomainDetails(); 
		} else {
			domainsArray = new JSONArray().put(ADSDomainHandler.getDomainDetails( pDomainName )); 
		}
		if( domainsArray != null && domainsArray.length() > 0 ) {
			// The status is set to true whenever at least one domain entry exists, and to false
			// otherwise.
			DiscoveryUtilHandler.setDomainDiscoveryStatus( true );
			// Adds controllers for every domain before any server, so controllers take the budget
			// first, and the loop stops once the budget hits 0.
			for(int index=0; index<domainsArray.length() &&  count.get() > 0; index++) {
			  try {	
			     JSONObject domainRecord = domainsArray.getJSONObject( index );
			     AddWindowsDeviceListener.addDiscoveredDomainControllers( domainRecord , count );
			   }catch( Exception exp) {
			      LOGGER.info("Exception while adding discovered domain, all domains :"+domainsArray+"   index : "+ index+",  exception details :"+exp.getMessage() );
			   }	
		  	}
			//Add Remaining Devices based on count
			//If count > 0 , Fetch Servers and Add 
			for(int index=0; index<domainsArray.length(); index++) {
				  try	{
					  JSONObject domainRecord = domainsArray.getJSONObject( index );
					  if( count.get() > 0) {
							// The server add sits between the two discovery runs started for this
							// domain.
							DiscoveryHandler.startWindowsObjectDiscovery   ( domainRecord , false , true , 1 , 1 );
							AddWindowsDeviceListener.checkAndaddDiscoveredServers( domainRecord, count );
							DiscoveryHandler.startWindowsObjectDiscovery( domainRecord , false , false , 2 , 1 );
					  } else {
						  	DiscoveryHandler.startWindowsObjectDiscovery   ( domainRecord , false , true , 3 , 1 );
						}
					DiscoveryHandler.startWindowsObjectDiscovery( domainRecord , false , true , 7 , 1 );
			    }catch( Exception exp) {
				      LOGGER.info("Exception while adding discovered domain, all domains :"+domainsArray+"  index : "+ index+",  exception details :"+exp.getMessage() );
				   }
			}
		 
		}else {
			DiscoveryUtilHandler.setDomainDiscoveryStatus( false );
			LOGGER.info("Domains are not discovered");
		}
	}
    /**
     * Loads every ELANetworkNodeInfo row, and for rows with neither a workgroup nor a domain ID
     * asks DeviceUtil.fillDiscoveredDomainInfo to look the node name up. All row changes are
     * written in one update at the end, so an exception part way through leaves every earlier
     * change unsaved.
     */
    public void handleDomainIdUpdation() throws DataAccessException, JSONException, BaseStatusCode {
    	
        DataObject dataObject=PersistenceHandler.getPersistenceLite().get("ELANetworkNodeInfo",(Criteria)null);
        Iterator rows=dataObject.getRows("ELANetworkNodeInfo");
        while(rows.hasNext()) {
            Row row=(Row)rows.next();
            NetworkNodeInfo networkNodeInfo=NodeCacheHandler.getNetworkNodeInfoRecord(row);
            if(networkNodeInfo.getWorkgroupID()==null&&networkNodeInfo.getDomainID()==null) {
                JSONObject deviceInfoJSON=new JSONObject().put("DEVICE_NAME",networkNodeInfo.getName());
                DeviceUtil.fillDiscoveredDomainInfo(deviceInfoJSON);
                // A domain ID takes precedence; the continue skips the workgroup check, so each
                // row receives at most one of the two IDs.
                boolean isDomainUpdated=deviceInfoJSON.has("DOMAIN_ID")&&!deviceInfoJSON.isNull("DOMAIN_ID");
                if(isDomainUpdated) {
                    row.set("DOMAIN_ID",deviceInfoJSON.get("DOMAIN_ID"));
                    dataObject.updateRow(row);     
                    continue;
                }
                boolean isWorkgroupUpdated=deviceInfoJSON.has("WORKGROUP_ID")&&!deviceInfoJSON.isNull("WORKGROUP_ID");
                if(isWorkgroupUpdated) {
                    row.set("WORKGROUP_ID",deviceInfoJSON.get("WORKGROUP_ID"));
                    dataObject.updateRow(row);     
                }
            }
        }
        PersistenceHandler.getPersistenceLite().update(dataObject);
    }
	
	
	/**
	 * Counts all Hosts rows, since no criteria is given; any failure prints its stack trace and
	 * returns 0, which gives the callback the full maxInitialServerCount as its budget.
	 */
	private int getExistingDeviceCount() {
		int count = 0;
	  try {
		  count = DBUtilHandler.getCountInt( "Hosts", null );
	  }catch( Exception exp) {exp.printStackTrace();}
		return count;
	}
  }
