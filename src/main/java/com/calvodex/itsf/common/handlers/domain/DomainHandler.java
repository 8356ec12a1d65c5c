/*
 * Registers, updates, reads and deletes directory domains and records discovery status for them.
 * addDomain, addDomainForTechnicianMigration and updateDomain first build a Properties map with
 * findDomainDetails. They pass it to the native implementation from UtilHandler.getDomainImpl,
 * which fills in the same map. The domain is then checked with checkISValidDomainFromNative and
 * stored through ADSDomainHandler, and reloadDomainObjects starts object discovery. When the
 * native result carries MODE "DMS", the local store, DC cache and discovery steps are skipped. The
 * remaining methods are static queries over the domain, domain controller and status tables.
 */
package com.calvodex.itsf.common.handlers.domain;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.datasource.DBDataSource;
import com.calvodex.ads.fw.common.discovery.ad.ADDiscoveryNativeInterface;
import com.calvodex.ads.fw.common.domain.ADSDomainHandler;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.constants.CommonErrorCodes;
import com.calvodex.itsf.common.credential.HostCredential;
import com.calvodex.itsf.common.credential.HostCredentialHandler;
import com.calvodex.itsf.common.discovery.DiscoveryHandler;
import com.calvodex.itsf.common.discovery.DiscoveryStatusHolder;
import com.calvodex.itsf.common.discovery.DiscoveryUtilHandler;
import com.calvodex.itsf.common.discovery.windows.domain.DomainDiscoveryListener;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.HostDBHandler;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.calvodex.itsf.common.util.UtilHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own apart from the logger, so every method is a static call that can be
 * made from any thread.
 */
public class DomainHandler {

	
	private static final Logger LOGGER = Logger.getLogger(DomainHandler.class.getName());
    
	
	/**
	 * Builds the credential from the plain user name and password, then delegates with a null
	 * collectorId and discards the returned JSON.
	 */
	public static void addDomain(String domain, ArrayList<String> dcList, String userName, String password, boolean... flag) throws Exception {
    	
    	addDomain(domain, dcList, HostCredentialHandler.getCustomCredential(userName, password, domain, null), null, flag);
    }
	
	/**
	 * Method to add domain for technician migration
	 * @param domain
	 * @param dcList
	 * @param cred
	 * @param flag
	 * @return
	 * @throws Exception
	 */
	public static JSONObject addDomainForTechnicianMigration(String domain, ArrayList<String> dcList, HostCredential cred, boolean... flag) throws Exception {

		// Nothing is ever put into this object, so the method always returns an empty JSONObject.
		JSONObject result = new JSONObject();
		
		// findDomainDetails dereferences cred, so a null credential fails here with a
		// NullPointerException before any domain check.
		Properties domainDetails = findDomainDetails(domain, dcList, cred);

		// Unlike addDomain, an already configured domain is not an error here; it skips straight
		// to the discovery reload below.
		if (!ADSDomainHandler.checkDomainExists(domain)) {

			domainDetails.put("IS_DOMAIN_EXISTS", false);	//to add new domain

			// getting native domain implbase
			ADDiscoveryNativeInterface impl = UtilHandler.getDomainImpl();
			try {
				// The controller list is cached before the native call here, and the finally block
				// always removes it again using the upper-cased domain name.
				DomainDiscoveryListener.addDCCache(domain, dcList);
				
				// Validation below reads DEFAULT_NAMING_CONTEXT and DOMAIN_CONTROLLER_LIST from
				// this same Properties object, so it relies on getDetails writing its results into
				// it.
				impl.getDetails(domainDetails, null, false);
				
				// validating the domain
				if (!checkISValidDomainFromNative(domainDetails, domain)) {
					
					throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.INVALID_DOMAIN); // Invalid Domain Details
				}
				
				ADSDomainHandler.addDomainDetails(domainDetails, flag);
				
			}

			catch (BaseStatusCode exp) {
				
				// Caught first so that a specific status such as INVALID_DOMAIN reaches the caller
				// unchanged rather than being rewrapped by the generic handler below.
				throw exp;
			}

			catch (Exception exp) {
				
				// Any other failure becomes CUSTOM_STATUS, with the exception message used for
				// both message arguments.
				throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CUSTOM_STATUS, exp.getMessage(), exp.getMessage(), "");
			}
			
			finally {
				DomainDiscoveryListener.clearDCCache(domain.toUpperCase());
			}
			
			LOGGER.info("Domain successfully configured : " + domain);
			
		} 
		
		else {
			
			LOGGER.info("Domain Already configured : " + domain);
		}

		JSONObject configuredDomain = ADSDomainHandler.getDomainDetails(domain);
		
		// Runs discovery type 102 and then type 7 with isTHreaded false; reloadDomainObjects turns
		// any failure into INVALID_DOMAIN, which propagates even though the domain is already
		// stored.
		reloadDomainObjects(configuredDomain, 102, false);
		
		reloadDomainObjects(configuredDomain, 7, false);
		
		/*Setting log source to all the existing device and computer objects*/
		DeviceUtil.updateExistingDevicesForAddedDomain(configuredDomain);
		
		return result;
	}

	
	/**
	 * Method to add domain
	 * 
	 * @param domain
	 * @param dcList
	 * @param cred
	 * @param collectorId
	 * @param flag
	 * @return
	 * @throws Exception
	 */
	public static JSONObject addDomain(String domain, ArrayList<String> dcList, HostCredential cred, String collectorId, boolean... flag) throws Exception {
		
		// Set to false when the native result reports MODE "DMS"; it then decides whether the DC
		// cache is cleared and which result fields are returned.
		Boolean isOnPrem = true;

		JSONObject result = new JSONObject();

		Properties domainDetails = findDomainDetails(domain, dcList, cred);

		// Duplicates are rejected before any native call or cache change is made.
		if (ADSDomainHandler.checkDomainExists(domain)) {
			throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.DUPLICATE_DOMAIN);
		}
	
		domainDetails.put("IS_DOMAIN_EXISTS", false);

		ADDiscoveryNativeInterface impl = UtilHandler.getDomainImpl(); // for getting native DC details

		try {
			// operationType and collectorId travel to the native layer inside the same map;
			// collectorId is only set when non-null because Properties, a Hashtable, rejects null
			// values.
			domainDetails.setProperty("operationType", "addDomain");
			if(collectorId != null) {
				domainDetails.setProperty("collectorId", collectorId);
			}
			impl.getDetails(domainDetails, null, false);

			// containsKey guards the lookup, so a map without MODE is treated as the on-premises
			// case.
			if (domainDetails.containsKey("MODE") && domainDetails.getProperty("MODE").equalsIgnoreCase("DMS")) {
				isOnPrem = false;
			} else {
				// Here the cache is filled after getDetails and only on the on-premises branch,
				// whereas the migration path fills it before the native call.
				DomainDiscoveryListener.addDCCache(domain, dcList);
				if (!checkISValidDomainFromNative(domainDetails, domain))
					throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.INVALID_DOMAIN); // 6913 - Invalid Domain Details
				ADSDomainHandler.addDomainDetails(domainDetails, flag);
				// Marks domain discovery as active only once the domain details have been stored.
				DiscoveryUtilHandler.setDomainDiscoveryStatus(true);
			}
		}

		catch (BaseStatusCode exp) {
			throw exp;
		}

		catch (Exception exp) {
			throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CUSTOM_STATUS, exp.getMessage(), exp.getMessage(), "");
		}

		finally {
			// isOnPrem is still true if getDetails throws, so the cache is cleared on that path as
			// well.
			if (isOnPrem) {
				DomainDiscoveryListener.clearDCCache(domain.toUpperCase());
			}
		}

		if (isOnPrem) {
			JSONObject configuredDomain = ADSDomainHandler.getDomainDetails(domain);
			try {
				// Starts discovery types 3 and 7 threaded; failures are only printed and logged,
				// so the add still reports success.
				reloadDomainObjects(configuredDomain, 3, true);
				reloadDomainObjects(configuredDomain, 7, true);
			} catch (Exception exp) {
				exp.printStackTrace();
				LOGGER.info("Unable to start device discovery");
			}
		
			/*Setting log source to all the existing device and computer objects*/
			DeviceUtil.updateExistingDevicesForAddedDomain(configuredDomain);
			
			// DOMAIN_ID is read back from the stored record, so a caller can use it straight away.
			result.put("DOMAIN_ID", configuredDomain.getLong("DOMAIN_ID"));
			result.put("STATUS_MESSAGE", "ads.domain_confg.native.success.configured");
		} else {
			// In DMS mode nothing is stored locally, so only the name and a "progress" status are
			// returned.
			result.put("DOMAIN_NAME", domain);
			result.put("STATUS_MESSAGE", "progress");
		}

		// STATUS is true on both branches; failures surface only as thrown BaseStatusCode.
		result.put("STATUS", true);
		return result;

	}

	/**
	 * Method to reload domain objects of the given context type
	 */
	public static void reloadDomainObjects(Long domainID, int flag) throws BaseStatusCode {
		// Looks up the stored record by ID and always runs the discovery threaded.
		JSONObject domainDetails = ADSDomainHandler.getDomainDetailsFromID(domainID);
		reloadDomainObjects(domainDetails, flag, true);
	}

	/**
	 * Method to reload domain objects of the given context type
	 */
	public static void reloadDomainObjects(String domainName, int flag) throws BaseStatusCode {
		// Looks up the stored record by name and always runs the discovery threaded.
		JSONObject domainDetails = ADSDomainHandler.getDomainDetails(domainName);
		reloadDomainObjects(domainDetails, flag, true);
	}

	/**
	 * Method to reload domain objects of the given context type
	 * 
	 * @param domainDetails
	 * @param flag
	 * @param isTHreaded
	 * @throws BaseStatusCode 
	 */
	public static void reloadDomainObjects(JSONObject domainDetails, int flag, boolean isTHreaded) throws BaseStatusCode {

		try {

			// Values 3, 7, 101 and 102 each start one discovery type, and 10 starts types 3, 101,
			// 7 and 102 in that order.
			switch (flag) {
			// GPO
			case 3:
	
				DiscoveryHandler.startWindowsObjectDiscovery(domainDetails, isTHreaded, true, 3, 1); 	// To get GPO Details
				break;

			// GPO Group Policy Computer Status
			case 7:

				DiscoveryHandler.startWindowsObjectDiscovery(domainDetails, isTHreaded, true, 7, 1);
				break;

			case 10:

				//Discover GPO Object
				DiscoveryHandler.startWindowsObjectDiscovery(domainDetails, isTHreaded, true, 3, 1);

				// Discover GPO Policy Settings
				DiscoveryHandler.startWindowsObjectDiscovery(domainDetails, isTHreaded, true, 101, 1);

				// Discover  Group Policy Computer Status
				DiscoveryHandler.startWindowsObjectDiscovery(domainDetails, isTHreaded, true, 7, 1);
					
				// Discover Group Policy User Status
				DiscoveryHandler.startWindowsObjectDiscovery(domainDetails, isTHreaded, true, 102, 1);
				break;
			
			case 101:
				DiscoveryHandler.startWindowsObjectDiscovery(domainDetails, isTHreaded, true, 101, 1);
				break;
			
			case 102:
				DiscoveryHandler.startWindowsObjectDiscovery(domainDetails, isTHreaded, true, 102, 1); 	// To get GPO User Details
				break;

			// if nothing matches
			default:
				// This 7427 is itself caught by the handler below and replaced with
				// INVALID_DOMAIN, so callers never see 7427.
				throw BaseStatusCode.getBaseStatusCode(7427);
			}
		}
		catch(Exception e){
			// Every failure, whatever its cause, is reported as INVALID_DOMAIN.
			throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.INVALID_DOMAIN);
		}
	}

	
	/**
	 * Builds the credential from plain values and delegates with a null collectorId.
	 */
	public static void updateDomain(String domain, ArrayList<String> dcList, String userName, String password, boolean... flag)	throws BaseStatusCode {
	
		updateDomain(domain, dcList, HostCredentialHandler.getCustomCredential(userName, password, domain, null), null, flag);	
	}
	
	/**
	 * updateDomain method for updating the domain/DC details
	 * 
	 * @throws BaseStatusCode
	 */
	public static void updateDomain(String domain, ArrayList<String> dcList, HostCredential cred, String collectorId, boolean... flag) throws BaseStatusCode {

		// Same role as in addDomain: false only when the native result reports MODE "DMS".
		Boolean isOnPrem = true;
		
		// getting domain details map
		Properties domainDetails = findDomainDetails(domain, dcList, cred);
		try {

			domainDetails.setProperty("operationType", "updateDomain");
			if(collectorId != null) {
				domainDetails.setProperty("collectorId", collectorId);
			}
			
			// Set to false here as well, exactly as on the add path.
			domainDetails.put("IS_DOMAIN_EXISTS", false);
			 
			// getting native domain impl
			ADDiscoveryNativeInterface ins = UtilHandler.getDomainImpl();
			ins.getDetails(domainDetails, null, false);
			
			// In DMS mode the local record is left untouched and no sync is run.
			if(domainDetails.containsKey("MODE") && domainDetails.getProperty("MODE").equalsIgnoreCase("DMS")){
				isOnPrem = false;
			}else{
				ADSDomainHandler.updateDomainDetails(domainDetails, flag);
			}
					
		}

		catch (Exception exp) {

			// Every failure, including a BaseStatusCode thrown by updateDomainDetails, is
			// rewrapped as status 4097 carrying the exception message.
			throw BaseStatusCode.getBaseStatusCode( 4097, exp.getMessage(),	exp.getMessage(), "");
		}
		
		if(isOnPrem){
			// Runs only after a successful on-premises update, since any earlier failure has
			// already thrown.
			HostDBHandler.synchronizeNow("Domain update Sync", false);
		}
	}


	/**
	 * Method to find domain details.
	 * 
	 * @param domain
	 * @param dcList
	 * @param cred
	 * @return
	 */
	public static Properties findDomainDetails(String domain, ArrayList<String> dcList, HostCredential cred) {
		
		// getting domain details map
		Properties domainDetails = new Properties();
		// The list is stored as passed; the native layer and collectDCListFromNativeProperties
		// read it under this key.
		domainDetails.put("DOMAIN_CONTROLLER_LIST", dcList);
		domainDetails.put("DOMAIN_NAME", domain);
		
		// Authentication is on only for a non-empty user name and a non-null password, so an empty
		// password still counts.
		if ((cred.getUserName() != null && !cred.getUserName().isEmpty()) && (cred.getPassword() != null)) {
			domainDetails.put("IS_AUTHENTICATION_REQUIRED", "true");
			// A domain-qualified name such as "EXAMPLE\svc" is kept whole as the distinguished
			// name, and split on the backslash to give "svc"; a name ending in the backslash
			// leaves no second element and throws.
			if(cred.getUserName().contains("\\")){
				domainDetails.put("USER_DISTINGUISHED_NAME", cred.getUserName());
				domainDetails.put("USER_NAME", cred.getUserName().split("\\\\")[1]);
			}else{
				// A bare name "svc" in domain "example.local" becomes "example.local\svc".
				domainDetails.put("USER_DISTINGUISHED_NAME", domain +"\\"+cred.getUserName());				
				domainDetails.put("USER_NAME", cred.getUserName());
			}
			domainDetails.put("PASSWORD", cred.getPassword());
		
		} else {

			// Empty strings are used because Properties cannot hold null values.
			domainDetails.put("IS_AUTHENTICATION_REQUIRED", "false");
			domainDetails.put("USER_DISTINGUISHED_NAME", "");
			domainDetails.put("USER_NAME", "");
			domainDetails.put("PASSWORD", "");
		}
		
		return domainDetails;
	}

	/**
	 * Method to update discovery status
	 * 
	 * @param status
	 */
	public static synchronized void updateDiscoveryStatus(DiscoveryStatusHolder status) {

		// The method is synchronized on the class, so the read-then-write upsert below cannot
		// interleave with another call to it.
		try {
			// The row key is discovery type plus category, plus exactly one of domain, workgroup
			// or device, chosen in that order of precedence.
			Criteria crit = new Criteria(Column.getColumn("ELADiscoveryStatus", "DISCOVERY_TYPE"), status.getDiscoveryType(), QueryConstants.EQUAL);
			crit = crit.and(new Criteria(Column.getColumn("ELADiscoveryStatus", "CATEGORY_ID"), status.getDiscoveryCategory(), QueryConstants.EQUAL));
			if (status.getDomainID() != null) {
				crit = crit.and(new Criteria(Column.getColumn("ELADiscoveryStatus", "DOMAIN_ID"), status.getDomainID(), QueryConstants.EQUAL));
			} else if (status.getWorkgroupID() != null) {
				crit = crit.and(new Criteria(Column.getColumn("ELADiscoveryStatus", "WORKGROUP_ID"), status.getWorkgroupID(), QueryConstants.EQUAL));
			} else {
				// Reached when both the domain and the workgroup ID are null, so the device ID
				// decides the match, even if it is null.
				crit = crit.and(new Criteria(Column.getColumn("ELADiscoveryStatus", "DEVICE_ID"), status.getDeviceID(), QueryConstants.EQUAL));
			}
			
			DataObject dobj = PersistenceHandler.getPersistenceLite().get("ELADiscoveryStatus", crit);
			if (!dobj.isEmpty()) {
				// An existing row keeps its key columns; only the message, progress flag and, when
				// given, the status code change.
				Row row = dobj.getFirstRow("ELADiscoveryStatus");
				row.set("STATUS_MESSAGE", status.getStatusMessage());
				row.set("STATUS_FLAG", status.isInProgress());
				// A null status code leaves any earlier code in place rather than clearing it.
				if (status.getStatusCode() != null) {
					row.set("STATUS_CODE", status.getStatusCode());
				}
				dobj.updateRow(row);
			} else {
				// A new row records all three owner IDs as given, null ones included.
				Row row = new Row("ELADiscoveryStatus");
				row.set("DISCOVERY_TYPE", status.getDiscoveryType());
				row.set("CATEGORY_ID", status.getDiscoveryCategory());
				row.set("DOMAIN_ID", status.getDomainID());
				row.set("WORKGROUP_ID", status.getWorkgroupID());
				row.set("DEVICE_ID", status.getDeviceID());
				row.set("STATUS_MESSAGE", status.getStatusMessage());
				row.set("STATUS_FLAG", status.isInProgress());
				if (status.getStatusCode() != null) {
					row.set("STATUS_CODE", status.getStatusCode());
				}
				dobj.addRow(row);
			}
			
			// One update call persists either the modified row or the added one.
			PersistenceHandler.getPersistenceLite().update(dobj);
		}

		catch (Exception exp) {
			// Failures are only printed, so the caller cannot tell whether the status was saved.
			exp.printStackTrace();
		}
	}

	/**
	 * Method to get the list of domains
	 * 
	 * @return domainJsonArray
	 * @throws BaseStatusCode 
	 */
	public static JSONArray getAllDomains() throws BaseStatusCode {

		/* Initiate table */
		Table table = Table.getTable(ADSDomainHandler.tableName);
		
		/* Select query creation */
		SelectQuery sq = new SelectQueryImpl(Table.getTable(table.getTableName()));
		// Only the ID, name and flat name are selected, so nothing else is available on the rows.
		sq.addSelectColumn(Column.getColumn(table.getTableName(), "DOMAIN_ID"));
		sq.addSelectColumn(Column.getColumn(table.getTableName(), "DOMAIN_NAME"));
		sq.addSelectColumn(Column.getColumn(table.getTableName(), "DOMAIN_FLAT_NAME"));
		
		JSONArray domainJsonArray = new JSONArray();
		try {
			DataObject dataObject = PersistenceHandler.getPersistence().get(sq);
			// No sort column is set, so the array follows whatever order the DataObject returns.
			Iterator<?> rowIterator = dataObject.getRows(table.getTableName());
			while (rowIterator.hasNext()) {
				Row row = (Row) rowIterator.next();
				JSONObject newDomainObject = new JSONObject();
				newDomainObject.put("DOMAIN_ID", row.get("DOMAIN_ID"));
				newDomainObject.put("DOMAIN_NAME", row.get("DOMAIN_NAME"));
				newDomainObject.put("DOMAIN_FLAT_NAME", row.get("DOMAIN_FLAT_NAME"));
				domainJsonArray.put(newDomainObject);
			}
		}
		catch (DataAccessException e) {
			// Database failures map to 7429 and JSON failures to 7427.
			throw BaseStatusCode.getBaseStatusCode(7429);
		}
		catch (JSONException e) {
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		return domainJsonArray;
	}

	/**
	 * METHOD FOR CHECKING WHETHER NETWORK DEVICES ARE PRESENT WITH GIVEN DOMAIN FOR A GIVEN DOMAIN
	 * @param domainID
	 * @return true if devices found or else false
	 */
	public static boolean areDevicesPresentForDomain(Long domainID) {

		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELANetworkNodeInfo"));
		selectQuery.addJoin(new Join("ELANetworkNodeInfo", "Hosts", new String[] { "NODE_INFO_ID" }, new String[] { "NODE_INFO_ID" }, Join.INNER_JOIN));
		// Counts the node rows for this domain; the join below it requires a matching Hosts row.
		Criteria criteria = new Criteria(Column.getColumn("ELANetworkNodeInfo", "DOMAIN_ID"), domainID, QueryConstants.EQUAL);
		selectQuery.setCriteria(criteria);
		
		// The inner join requires a matching Hosts row, so only nodes present in Hosts are
		// counted.
		if (DBUtilHandler.getTotalCount(selectQuery) != 0) 
			return true;
		return false;
	}
	
	/**
	 * Method to delete domain
	 * 
	 * @param domainID
	 * @throws BaseStatusCode 
	 */
	public static void deleteDomain(Long domainID) throws BaseStatusCode {
		 
		Persistence persistenceLite = PersistenceHandler.getPersistenceLite();

		try {
			
			// When canDomainBeDeleted returns false, the method returns without deleting anything
			// and without an error.
			if (UtilHandler.canDomainBeDeleted(domainID)) {
				
				// A row holding only DOMAIN_ID identifies the domain record passed to delete.
				Row row = new Row(ADSDomainHandler.tableName );
				row.set("DOMAIN_ID", domainID);
				persistenceLite.delete(row);
				
				// Sync runs only after a delete has actually been issued.
				HostDBHandler.synchronizeNow("Delete Device", true);
				
			}
		}
		catch (DataAccessException e) {
			
			throw BaseStatusCode.getBaseStatusCode(7429);
		}
		catch (BaseStatusCode e) {
			
			throw e;
		}
	}

	/**
	 * getDomainName method to get domain name
	 * 
	 * @param domainID
	 * @throws BaseStatusCode 
	 */
	public static String getDomainName(Long domainID) throws BaseStatusCode {
		
		try {
			
			Persistence persistenceLite = PersistenceHandler.getPersistenceLite();
			Criteria criteria = new Criteria(Column.getColumn(ADSDomainHandler.tableName, "DOMAIN_ID"), domainID, QueryConstants.EQUAL);
			
			DataObject dataObject = persistenceLite.get(ADSDomainHandler.tableName, criteria);

			Row row = dataObject.getFirstRow(ADSDomainHandler.tableName);	 		
			// A null DOMAIN_NAME value would throw a NullPointerException here, which the
			// DataAccessException handler below does not catch.
			return row.get("DOMAIN_NAME").toString();
		} 
		
		catch (DataAccessException e) {
			
			e.printStackTrace();
			// A database failure is printed and reported to the caller as a null name.
			return null;
		}

	}

	/**
	 * getDomainID method to get domainID
	 * 
	 * @param domainName
	 */

	public static Long getDomainID(String domainName) {
		
		try {
			
			JSONObject domainInfo = ADSDomainHandler.getDomainDetails(domainName);
			// A domain that is not configured yields null rather than an exception.
			if(!domainInfo.has("DOMAIN_ID")){
				return null;
			}
			return domainInfo.getLong("DOMAIN_ID");
		} 
		
		catch (JSONException e) {
			
			e.printStackTrace();
		}

		// Also reached after a JSONException, so null covers both "not found" and "unreadable".
		return null;

	}
	
	/**
	 * Method to get domain details. It Returns domain details, domain controller list and user credential in JSON format.
	 * 
	 * @param domainID
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getDomainDetailsJSON(Long domainID) throws Exception {
		
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(ADSDomainHandler.tableName));
		// The left join keeps domains that have no credential row, so the credential columns may be
		// null.
		selectQuery.addJoin(new Join(ADSDomainHandler.tableName, ADSDomainHandler.credentialsTableName, new String[] { "CREDENTIAL_ID" }, new String[] { "CREDENTIAL_ID" }, Join.LEFT_JOIN));

		// The ID filter already limits the match to that domain, and the row limit below then
		// keeps at most one row.
		Criteria criteria = new Criteria(Column.getColumn(ADSDomainHandler.tableName, "DOMAIN_ID"), domainID, QueryConstants.EQUAL);
		selectQuery.setCriteria(criteria);

		ArrayList<Column> columnList = new ArrayList<Column>();
		columnList.add(Column.getColumn(ADSDomainHandler.tableName, "DOMAIN_ID"));
		columnList.add(Column.getColumn(ADSDomainHandler.tableName, "DOMAIN_NAME"));
		columnList.add(Column.getColumn(ADSDomainHandler.tableName, "DOMAIN_FLAT_NAME"));
		columnList.add(Column.getColumn(ADSDomainHandler.tableName, "IS_AUTHENTICATION_REQUIRED"));
		columnList.add(Column.getColumn(ADSDomainHandler.credentialsTableName, "CREDENTIAL_ID"));
		columnList.add(Column.getColumn(ADSDomainHandler.credentialsTableName, "USER_NAME"));

		selectQuery.addSelectColumns(columnList);
		selectQuery.addSortColumn(new SortColumn(Column.getColumn(ADSDomainHandler.tableName, "DOMAIN_ID"), true));
		
		// Offset 0 and count 1 return only the first row of the sorted result.
		LinkedList<HashMap<Column, Object>> result = DBDataSource.getRows(selectQuery, 0, 1);
		
		JSONObject domainDetails = new JSONObject();

		if (result.size() > 0) {
			
			HashMap<Column, Object> hashMap = result.getFirst();
			Set<Column> keySet = hashMap.keySet();
			for (Column column : keySet) {
				// Keys are bare column names; a null credential column from the left join is not
				// stored, because org.json's put removes the key when the value is null.
				domainDetails.put(column.getColumnName(), hashMap.get(column));
			}
			// The controller list is attached as a JSONArray in priority order.
			domainDetails.put("DOMAIN_CONTROLLER_LIST", getDCList(domainID));
		}
		
		else {
			
			// A missing domain is reported with the DEVICE_NOT_FOUND status.
			throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.DEVICE_NOT_FOUND);
		}
		
		return domainDetails;
	}

	/**
	 * Method to get the DCList of a domain using its domainID
	 * 
	 * @param domainID
	 * @return
	 */
	public static JSONArray getDCList(Long domainID) {
		
		JSONArray dcList = new JSONArray();

		try {

			SelectQuery sq = new SelectQueryImpl(Table.getTable(ADSDomainHandler.tableDCName));
			// A null table name with "*" selects every column of the controller table.
			sq.addSelectColumn(Column.getColumn(null, "*"));
			sq.setCriteria(new Criteria(Column.getColumn(ADSDomainHandler.tableDCName, "DOMAIN_ID"), domainID, QueryConstants.EQUAL));
			// Ascending PRIORITY_ID puts the highest-priority controller first in the returned
			// array.
			sq.addSortColumn(new SortColumn(Column.getColumn(ADSDomainHandler.tableDCName, "PRIORITY_ID"), true));

			DataObject dataObject = PersistenceHandler.getPersistence().get(sq);
			Iterator<?> iterator = dataObject.getRows(ADSDomainHandler.tableDCName);
			
			while (iterator.hasNext()) {
				JSONObject dcDetails = new JSONObject();
				Row row = (Row) iterator.next();
				dcDetails.put("PRIORITY_ID", row.get("PRIORITY_ID"));
				dcDetails.put("DOMAIN_CONTROLLER_NAME", row.get("DOMAIN_CONTROLLER_NAME"));
				// MESSAGE holds a resource key and is translated through the current I18N bundle;
				// when it is null, org.json's put drops it, so that entry has no MESSAGE key.
				String message = (String) row.get("MESSAGE");
				if (message != null) {
					ADSResourceBundle resourceBundle = I18N.getInstance().getBundle();
					message = resourceBundle.getString(message);
				}
				dcDetails.put("MESSAGE", message);
				dcList.put(dcDetails);
			}
		}
		catch (Exception e) {

			// Any failure is logged at INFO, and the entries collected so far are still returned,
			// possibly none.
			LOGGER.log(Level.INFO, e.getMessage());
		}

		return dcList;
	}

	
	/**
	 * Starts the domain controller name lookup for the domain and collector; errors are only
	 * printed.
	 */
	public static void startDCListDiscovery(String domainName, String collectorId){
		
		try {
		  UtilHandler.getDCName(domainName,collectorId);
		}
		catch(Exception e)	{
			e.printStackTrace();	
		}
	}
	

	/**
	 * Gathers the controller names the native layer left in the map, then applies the two-part
	 * check.
	 */
	public static boolean checkISValidDomainFromNative(Properties prop, String domainName){
		List<String> domainList = collectDCListFromNativeProperties(prop, domainName);
		return checkISValidDomainFromNative(prop, domainList);
	}


	public static boolean checkISValidDomainFromNative(Properties prop, List<String> domainList) {
		// A domain counts as valid only when at least one controller name was found and the native
		// layer set DEFAULT_NAMING_CONTEXT.
		return (domainList != null) && domainList.size() > 0 && prop.containsKey("DEFAULT_NAMING_CONTEXT") ? true : false;
	}
	
	public static List<String> collectDCListFromNativeProperties(Properties prop, String domainName) {

		// collecting the domain controller names
		List<String> domainControllerList = new ArrayList<String> ();
		
		try {
			
			try {
				
				// The first element decides the shape: Properties entries, one per controller, or
				// plain name values.
				ArrayList<?> dcList = (ArrayList<?>) prop.get("DOMAIN_CONTROLLER_LIST");
				if(dcList.get(0) instanceof Properties){
					collectDCNamesFromProp(dcList, domainControllerList );
				}else{
					collectDCNames(dcList, domainControllerList );
				}
			} catch (Exception e) {
				List<?> dcList = (List<?>) prop.get("DOMAIN_CONTROLLER_LIST");
				collectDCNames(dcList, domainControllerList );
			}
			
		} catch (Exception exp) {
			// Failures are printed, and the names gathered so far are returned, so a bad list
			// reads as an invalid domain.
			exp.printStackTrace();;
		}

		return domainControllerList;
	}

	/**
	 * Each element must be a Properties object, or a ClassCastException is thrown; a missing name
	 * is added as null.
	 */
	private static void collectDCNamesFromProp(List<?> dcData, List<String> domainControllerList) {
		for (int index = 0; index < dcData.size(); index++) {

			Properties prop = (Properties) dcData.get(index);
			domainControllerList.add(prop.getProperty("DOMAIN_CONTROLLER_NAME"));
		}
	}

	/**
	 * Unlike collectDCNamesFromProp, null elements are skipped, and any other value is added
	 * through its toString form.
	 */
	private static void collectDCNames(List<?> dcData, List<String> domainControllerList) {
		
		for (int index = 0; index < dcData.size(); index++) {
			Object dcName = dcData.get(index);
			if(dcName != null){
				domainControllerList.add(dcName.toString());
			}
		}
	}

}
