/*
 * Adds Windows computers of one domain as log sources through LogSourceConfigHandler.addNewDevice,
 * drawing on an AtomicInteger budget that the caller shares across calls.
 * addDiscoveredDomainControllers adds the domain's controllers from ADSDomainHandler.getDCList
 * first. checkAndaddDiscoveredServers then uses what is left of the budget on computers read from
 * ELADomainComputerDetails, with the controllers excluded. Both methods send the same payload, a
 * LOGSOURCE_INFO array holding one device object plus DEVICE_SOURCE_ID 2, of type "Windows" under
 * the default admin user ID. The budget is decremented before each add, so a failed add still uses
 * up one unit.
 */
package com.calvodex.itsf.common.logsource.device.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.domain.ADSDomainHandler;
import com.calvodex.itsf.common.logsource.LogSourceConfigHandler;
import com.calvodex.itsf.common.network.dns.inet.InetAddressHandler;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.calvodex.itsf.common.util.UtilHandler;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWindowsDeviceListener {

	private static final Logger LOGGER = Logger.getLogger(AddWindowsDeviceListener.class.getName());

	/**
	 * Returns false only when the domain info is null, and true otherwise, even if no controller
	 * was added; a missing DOMAIN_NAME key makes getString throw, and the exception reaches the
	 * caller.
	 */
	public static boolean addDiscoveredDomainControllers( JSONObject pDomainInfo, AtomicInteger pCurrentWindowsDevicesCount ) throws Exception {

		if( pDomainInfo == null ) {
			LOGGER.info("Requested domain is not valid");
			return false;
		}
		String domainName = pDomainInfo.getString("DOMAIN_NAME");
		LOGGER.info("Going to Configure Domain  : "+ pDomainInfo );
		
		List<String> domainControllers = ADSDomainHandler.getDCList(domainName);
		if( pCurrentWindowsDevicesCount.get() > 0 ) {
			checkAndAddDCFromLocalDB( pDomainInfo, domainControllers, pCurrentWindowsDevicesCount );
		}
		LOGGER.info("Completed Initial Configuration based on discovered domaincontrollers,for the raised domain "+domainName);
		return true;
	}
	
	/**
	 * Walks the controllers in list order while the budget is positive, so a budget of 3 with 5
	 * controllers tries only the first 3 and leaves the budget at 0. A failed add prints its stack
	 * trace and the loop moves on to the next controller.
	 */
	private static int checkAndAddDCFromLocalDB( JSONObject pDomainInfo, List<String> pDomainControllers, AtomicInteger pCurrentWindowsDevicesCount ) throws JSONException{

		int processedDomainControllers = 0;
		long domainID = pDomainInfo.getLong("DOMAIN_ID");
		for(int index=0; index<pDomainControllers.size() && pCurrentWindowsDevicesCount.get() > 0; index++) {
			pCurrentWindowsDevicesCount.decrementAndGet();
			String dcOriginalNAME = pDomainControllers.get(index);
			// NAME gets the short host name derived from the list entry, while FQDN keeps the
			// entry exactly as getDCList returned it.
			String dcName = InetAddressHandler.getNameFromFQDN( dcOriginalNAME );
			
			JSONObject deviceProp = new JSONObject();
			deviceProp.put("NAME", dcName );
			deviceProp.put("FQDN", dcOriginalNAME );
			deviceProp.put("OS", "Windows Server");//DOMAIN CONTROLLER
			deviceProp.put("DOMAIN_ID", domainID);
			JSONArray logSourceInfo = new JSONArray().put(deviceProp );
			JSONObject addDeviceProp = new JSONObject().put("LOGSOURCE_INFO",logSourceInfo);
			addDeviceProp.put("DEVICE_SOURCE_ID", 2);

			try {
				LogSourceConfigHandler.addNewDevice( addDeviceProp, "Windows",  UtilHandler.getDefaultAdminUserID() );
				LOGGER.info("Selected Domain Controller successfully Added, DCNAME "+ dcName );
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return processedDomainControllers;
	}

	
	/**
	 * Fetches the controller list again so the query can leave controllers out. Returns the number
	 * of rows for which an add was tried, counting failed adds, or 0 if the query itself fails.
	 */
	public static int checkAndaddDiscoveredServers( JSONObject pDomainInfo, AtomicInteger pCurrentWindowsDevicesCount ) throws JSONException{

		String domainName = pDomainInfo.getString("DOMAIN_NAME");
		LOGGER.info("Going to Configure Domain for servers : "+ pDomainInfo );
		List<String> domainControllers = ADSDomainHandler.getDCList(domainName);
		LOGGER.info("Going to Add "+ pCurrentWindowsDevicesCount +"  devices from the discovered servers");
		int processedDomainControllers = 0;
		long domainID = pDomainInfo.getLong("DOMAIN_ID");
		
		// Computers of this domain with OS type 2561, excluding the domain controllers (0 = equal, 9 = not in)
		String tableName = "ELADomainComputerDetails";
		Criteria criteria  = new Criteria( Column.getColumn( tableName , "DOMAIN_ID" ),domainID , QueryConstants.EQUAL);
		// Both NOT IN conditions must hold, so a computer is dropped when either its NAME or its
		// DNS_NAME equals any controller entry.
		Criteria notIN  = new Criteria( Column.getColumn( tableName , "NAME" ),domainControllers.toArray() , QueryConstants.NOT_IN );
		notIN  = notIN.and( new Criteria( Column.getColumn( tableName , "DNS_NAME" ),domainControllers.toArray() , QueryConstants.NOT_IN )) ;
		criteria = criteria.and( new Criteria( Column.getColumn( tableName , "OS_TYPE" ),2561/*WS*/ , QueryConstants.EQUAL ));
		criteria = criteria.and( notIN );
		SelectQueryImpl selectQuery = new SelectQueryImpl( Table.getTable(tableName) );
		selectQuery.addSelectColumn( Column.getColumn( tableName , "*") );        
		selectQuery.setCriteria( criteria );
		// Caps the rows fetched at the current budget; a budget of 4 gives Range(1,4), which asks
		// for at most 4 rows starting at the first.
		selectQuery.setRange( new Range(1,pCurrentWindowsDevicesCount.get()));
		Iterator<?> itr = null;
		try {
			DataObject dobj = PersistenceHandler.getPersistenceLite().get( selectQuery );
			itr=dobj.getRows( tableName );
		} catch (Exception exp) {
			exp.printStackTrace();
			LOGGER.info("Unable to fetch data from dataBase for domain "+ domainName );
			return 0;
		}
		// Checks the shared budget again on every row and decrements it before the add, the same
		// way the controller loop does.
		while( itr.hasNext() && pCurrentWindowsDevicesCount.get() > 0  ) {
			pCurrentWindowsDevicesCount.decrementAndGet();
			Row row = (Row) itr.next();

			JSONObject deviceProp = new JSONObject();
			// Unlike the controller payload, the OS text here comes from the OPERATINGSYSTEM
			// column rather than a fixed value.
			deviceProp.put("NAME", InetAddressHandler.getNameFromFQDN       ( (String)row.get("NAME")) );
			deviceProp.put("FQDN", (String)row.get("DNS_NAME"));
			deviceProp.put("OS", (String)row.get("OPERATINGSYSTEM"));//Worksatation/Server
			deviceProp.put("DOMAIN_ID", domainID);
			
			JSONArray logSourceInfo = new JSONArray().put(deviceProp );
			JSONObject addDeviceProp = new JSONObject().put("LOGSOURCE_INFO",logSourceInfo);
			addDeviceProp.put("DEVICE_SOURCE_ID", 2);

			try {
				LogSourceConfigHandler.addNewDevice( addDeviceProp, "Windows",  UtilHandler.getDefaultAdminUserID() );
				LOGGER.info("Selected Domain Controller successfully Added, DCNAME "+ row.get("NAME") );
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			// Runs after the try/catch, so a row whose add threw is still counted.
			processedDomainControllers++; 
		}
		LOGGER.info("Initial configured count of Devices are configured Successfully , count : "+ pCurrentWindowsDevicesCount );
		return processedDomainControllers;
	}
}
