/*
 * Keeps workgroup records in the ELAWorkgroupConfiguration table: it adds, updates, looks up,
 * lists and deletes them, and starts discovery runs for them. A workgroup row stores only a
 * CREDENTIAL_ID, which comes from ADSDomainHandler.getCredentialId and is resolved back through a
 * join on the credentials table or through getCredential. Some lookups throw a BaseStatusCode when
 * no row is found or a query fails. Others swallow every exception and return an empty JSONObject
 * or Properties. Deletion is refused while ELANetworkNodeInfo rows still point at the workgroup,
 * and a new workgroup is flagged default only when the table is empty at creation time.
 */
package com.calvodex.itsf.common.handlers.workgroup;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.db.datasource.DBDataSource;
import com.calvodex.ads.fw.common.domain.ADSDomainHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.constants.CommonErrorCodes;
import com.calvodex.itsf.common.discovery.DiscoveryHandler;
import com.calvodex.itsf.common.discovery.DiscoveryUtilHandler;
import com.calvodex.itsf.common.util.DBUtilHandler;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkgroupHandler {

	private static final Logger LOGGER = Logger.getLogger(WorkgroupHandler.class.getName());

	/**
	 * Expects WORKGROUP_NAME, USERNAME, PASSWORD and IS_AUTHENTICATION_REQUIRED in the properties.
	 * A missing IS_AUTHENTICATION_REQUIRED parses as false. When the flag is false, CREDENTIAL_ID
	 * is left as it was, so a previously linked credential stays in the row.
	 */
	public static void updateWorkgroup(Properties properties) throws BaseStatusCode {
		try {
			String workgroupName = properties.getProperty("WORKGROUP_NAME");
			String username = properties.getProperty("USERNAME");
			String password = properties.getProperty("PASSWORD");
			Boolean authenticationRequired = Boolean.parseBoolean(properties.getProperty("IS_AUTHENTICATION_REQUIRED"));
			Row row = new Row("ELAWorkgroupConfiguration");
			row.set("WORKGROUP_NAME", workgroupName);
			DataObject dataObject = PersistenceHandler.getPersistence().get("ELAWorkgroupConfiguration", row);
			// An unknown name and a data access failure both end in status code 7430, so callers
			// cannot tell them apart.
			if (dataObject.isEmpty()) {
				throw BaseStatusCode.getBaseStatusCode(7430);
			}
			UpdateQuery updateQuery = new UpdateQueryImpl("ELAWorkgroupConfiguration");
			// The update matches by name, so every row with that name gets the same values.
			updateQuery.setCriteria(new Criteria(Column.getColumn("ELAWorkgroupConfiguration", "WORKGROUP_NAME"), workgroupName, QueryConstants.EQUAL));
			updateQuery.setUpdateColumn("IS_AUTHENTICATION_REQUIRED", authenticationRequired);
			if (authenticationRequired) {
				Long credentialId = ADSDomainHandler.getCredentialId(username, password, workgroupName);
				updateQuery.setUpdateColumn("CREDENTIAL_ID", credentialId);
			}
			PersistenceHandler.getPersistenceLite().update(updateQuery);
		}
		catch (DataAccessException e) {
			throw BaseStatusCode.getBaseStatusCode(7430);
		}
	}

	/**
	 * Returns null and logs, rather than throwing, when no row matches; if several rows share the
	 * name, the first row's id is returned.
	 */
	public static Long getWorkgroupID(String workgroupName) throws Exception {

		Criteria crit = new Criteria(Column.getColumn("ELAWorkgroupConfiguration","WORKGROUP_NAME"), workgroupName,QueryConstants.EQUAL);
		DataObject dobj = PersistenceHandler.getPersistence().get("ELAWorkgroupConfiguration", crit);
		if (dobj.isEmpty()) {
			LOGGER.info("Unknown Workgroup  : " + workgroupName);
			return null;
		}
		return (Long) dobj.getFirstValue("ELAWorkgroupConfiguration", "WORKGROUP_ID");
	}

	/**
	 * The order matters. Nodes still assigned to the workgroup block the delete. The details
	 * lookup then throws DEVICE_NOT_FOUND for an unknown id before anything is removed. Discovery
	 * is cancelled by name, and only then is the row deleted. Only DataAccessException is mapped
	 * to 7429; other exceptions propagate as thrown.
	 */
	public static void deleteWorkgroup(Long workgroupId) throws Exception {
		Persistence persistenceLite = PersistenceHandler.getPersistenceLite();
		try {
			Criteria criteria = new Criteria(Column.getColumn("ELANetworkNodeInfo","WORKGROUP_ID"), workgroupId, QueryConstants.EQUAL);
			DataObject dataObject = persistenceLite.get("ELANetworkNodeInfo", criteria);
			if (!dataObject.isEmpty()) {
				throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.CANNOT_DELETE_DOMAIN);
			}
			// The row carries only WORKGROUP_ID, so the delete matches the workgroup by its id.
			Row row = new Row("ELAWorkgroupConfiguration");
			row.set("WORKGROUP_ID", workgroupId);
			JSONObject workgroupDetails = WorkgroupHandler.getWorkgroupDetails(workgroupId);
			DiscoveryUtilHandler.cancelDiscovery(workgroupDetails.getString("WORKGROUP_NAME"));
			persistenceLite.delete(row);
		}
		catch (DataAccessException e) {
			throw BaseStatusCode.getBaseStatusCode(7429);
		}
	}

	/**
	 * Builds an equality criterion on the id and shares the private query with the name-based
	 * overload.
	 */
	public static JSONObject getWorkgroupDetails(Long workgroupId) throws Exception {
		Criteria criteria = new Criteria(Column.getColumn("ELAWorkgroupConfiguration","WORKGROUP_ID"), workgroupId, QueryConstants.EQUAL);
		return getWorkgroupDetails(criteria);
	}

	public static JSONObject getWorkgroupDetails(String workgroupName) throws Exception {
		Criteria criteria = new Criteria(Column.getColumn("ELAWorkgroupConfiguration","WORKGROUP_NAME"), workgroupName, QueryConstants.EQUAL);
		return getWorkgroupDetails(criteria);
	}

	/**
	 * Selects WORKGROUP_ID, WORKGROUP_NAME and IS_AUTHENTICATION_REQUIRED, plus CREDENTIAL_ID and
	 * USER_NAME from the credentials table, sorted by ascending WORKGROUP_ID. Only the first
	 * returned row is used. JSON keys are bare column names. org.json's put removes a key for a
	 * null value, so a workgroup without a credential has no CREDENTIAL_ID or USER_NAME keys.
	 */
	private static JSONObject getWorkgroupDetails(Criteria criteria) throws Exception {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("ELAWorkgroupConfiguration"));
		// The left join keeps workgroups without a credential, so CREDENTIAL_ID and USER_NAME may
		// come back null for workgroups that need no authentication.
		selectQuery.addJoin(new Join("ELAWorkgroupConfiguration", ADSDomainHandler.credentialsTableName, new String[] {"CREDENTIAL_ID"}, new String[] {"CREDENTIAL_ID"}, Join.LEFT_JOIN));
		selectQuery.setCriteria(criteria);
		ArrayList<Column> columnList = new ArrayList<Column>();
		columnList.add(Column.getColumn("ELAWorkgroupConfiguration", "WORKGROUP_ID"));
		columnList.add(Column.getColumn("ELAWorkgroupConfiguration", "WORKGROUP_NAME"));
		columnList.add(Column.getColumn("ELAWorkgroupConfiguration","IS_AUTHENTICATION_REQUIRED"));
		columnList.add(Column.getColumn(ADSDomainHandler.credentialsTableName, "CREDENTIAL_ID"));
		columnList.add(Column.getColumn(ADSDomainHandler.credentialsTableName, "USER_NAME"));
		selectQuery.addSelectColumns(columnList);
		selectQuery.addSortColumn(new SortColumn(Column.getColumn("ELAWorkgroupConfiguration", "WORKGROUP_ID"), true));
		LinkedList<HashMap<Column, Object>> result = DBDataSource.getRows(selectQuery, 0, 1);
		JSONObject workGroupDetails = new JSONObject();
		if (result.size() > 0) {
			HashMap<Column, Object> hashMap = result.getFirst();
			Set<Column> keySet = hashMap.keySet();
			for (Column column : keySet) {
				workGroupDetails.put(column.getColumnName(), hashMap.get(column));
			}
		}
		else {
			// No matching row throws DEVICE_NOT_FOUND, even for a workgroup lookup.
			throw BaseStatusCode.getBaseStatusCode(CommonErrorCodes.DEVICE_NOT_FOUND);
		}
		return workGroupDetails;
	}

	/**
	 * Wraps any failure of the workgroup discovery in status code 7432; true is returned only on
	 * success.
	 */
	public static boolean reloadWorkgroupDetails() throws BaseStatusCode {
		try {
			DiscoveryHandler.startWorkGroupDiscovery(true);
		}
		catch (Exception e) {
			throw BaseStatusCode.getBaseStatusCode(7432);
		}
		return true;
	}

	public static boolean reloadWorkgroupDevices(Long workgroupId) throws BaseStatusCode {
		try {
			// The name comes from getWorkgroupDetails, so an unknown id also surfaces as 7432.
			DiscoveryHandler.startWindowsObjectDiscovery(getWorkgroupDetails(workgroupId).get("WORKGROUP_NAME").toString(), true, true, 8, 2);
		}
		catch (Exception e) {
			throw BaseStatusCode.getBaseStatusCode(7432);
		}
		return true;
	}
	
	
	/**
	 * Unlike the throwing lookups, this swallows all errors and returns an empty object. Values
	 * are stored as strings, null columns are skipped, and no credential data is included.
	 */
	public static JSONObject getWorkGroupDetailsJSON(String workgroup){
		JSONObject workgrpDetails = new JSONObject();
		
		Criteria criteria = new Criteria(Column.getColumn("ELAWorkgroupConfiguration", "WORKGROUP_NAME"), workgroup, QueryConstants.EQUAL);
		
		try{ 
			DataObject dobj = PersistenceHandler.getPersistenceLite().get("ELAWorkgroupConfiguration", criteria);

			if(!dobj.isEmpty() && dobj.containsTable("ELAWorkgroupConfiguration")){
				Row row = dobj.getFirstRow("ELAWorkgroupConfiguration");
				
				if(row.get("WORKGROUP_ID")!= null){
					workgrpDetails.put("WORKGROUP_ID", row.get("WORKGROUP_ID").toString());
				}
				if(row.get("WORKGROUP_NAME")!= null){
					workgrpDetails.put("WORKGROUP_NAME", row.get("WORKGROUP_NAME").toString());
				}
				if(row.get("WORKGROUP_PATH")!= null){
					workgrpDetails.put("WORKGROUP_PATH", row.get("WORKGROUP_PATH").toString());
				}
				if(row.get("IS_AUTHENTICATION_REQUIRED")!= null){
					workgrpDetails.put("IS_AUTHENTICATION_REQUIRED", row.get("IS_AUTHENTICATION_REQUIRED").toString());
				}
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
		
		return workgrpDetails;
	}

	/**
	 * Differs from getWorkgroupDetails(Long) only in capitalisation. It returns the whole row as
	 * JSON instead of the joined columns, and gives an empty object instead of throwing.
	 */
	public static JSONObject getWorkGroupDetails(Long workgroup){
		JSONObject workgroupDetails  = new JSONObject();
		try { 
			Criteria criteria = new Criteria(Column.getColumn("ELAWorkgroupConfiguration", "WORKGROUP_ID"), workgroup, QueryConstants.EQUAL);
			DataObject dobj = PersistenceHandler.getPersistenceLite().get("ELAWorkgroupConfiguration", criteria);

			// If nothing matches, the caller gets the empty object in either case: a null here
			// hits the check below, and an exception is caught further down.
			Row row = dobj.getFirstRow("ELAWorkgroupConfiguration");
			
			if(row == null){
				return workgroupDetails;
			}
			
			return row.getAsJSON();
							
		}catch(Exception exp){
			exp.printStackTrace();
		}
		
		return workgroupDetails;
	}

	/**
	 * Uses the same property keys that updateWorkgroup and createWorkGroupRow read, including
	 * USERNAME and PASSWORD resolved from the linked credential. Failures yield an empty or partly
	 * filled Properties.
	 */
	public static Properties getWorkGroupDetails(String workgroup){
		Properties workgrpDetails = new Properties();
		
		Criteria criteria = new Criteria(Column.getColumn("ELAWorkgroupConfiguration", "WORKGROUP_NAME"), workgroup, QueryConstants.EQUAL);
		
		try{ 
			DataObject dobj = PersistenceHandler.getPersistenceLite().get("ELAWorkgroupConfiguration", criteria);

			if(!dobj.isEmpty() && dobj.containsTable("ELAWorkgroupConfiguration")){
				Row row = dobj.getFirstRow("ELAWorkgroupConfiguration");
				
				// The credential lookup runs only when the row has a credential linked.
				if(row.get("CREDENTIAL_ID") != null){
					JSONObject credential = ADSDomainHandler.getCredential((Long)row.get("CREDENTIAL_ID"));
					
					if(credential != null){
						if(credential.has("USER_NAME")){
							workgrpDetails.setProperty("USERNAME", credential.getString("USER_NAME"));
						}
						if(credential.has("PASSWORD")){
							workgrpDetails.setProperty("PASSWORD", credential.getString("PASSWORD"));
						}
					}
				}
				
				if(row.get("WORKGROUP_ID")!= null){
					workgrpDetails.setProperty("WORKGROUP_ID", row.get("WORKGROUP_ID").toString());
				}
				if(row.get("WORKGROUP_NAME")!= null){
					workgrpDetails.setProperty("WORKGROUP_NAME", row.get("WORKGROUP_NAME").toString());
				}
				if(row.get("WORKGROUP_PATH")!= null){
					workgrpDetails.setProperty("WORKGROUP_PATH", row.get("WORKGROUP_PATH").toString());
				}
				if(row.get("IS_AUTHENTICATION_REQUIRED")!= null){
					workgrpDetails.setProperty("IS_AUTHENTICATION_REQUIRED", row.get("IS_AUTHENTICATION_REQUIRED").toString());
				}
			}
		}catch(Exception exp){
			exp.printStackTrace();
		}
		
		return workgrpDetails;
	}
	
	/**
	 * Returns true both when the row is inserted and when a workgroup with that name already
	 * exists; false means an exception was caught. An existing row is not changed, even if the
	 * given details differ.
	 */
	public static boolean checkAndADDWorkgroupDetails(Properties workgroupDetails){
		
		boolean status = false;
		
		String workGroupName = workgroupDetails.getProperty("WORKGROUP_NAME");
		
		LOGGER.info("Started configuration for workgroup : " + workGroupName);
		
		try{ 
			Criteria criteria = new Criteria(Column.getColumn("ELAWorkgroupConfiguration", "WORKGROUP_NAME"), workGroupName, QueryConstants.EQUAL);
			DataObject dobj = PersistenceHandler.getPersistenceLite().get("ELAWorkgroupConfiguration", criteria);
			
			if(dobj.isEmpty()){
				// The new row is added to the empty DataObject from the lookup and saved through
				// update.
				Row row = createWorkGroupRow(workgroupDetails);
				dobj.addRow(row);
				PersistenceHandler.getPersistenceLite().update(dobj);
				status = true;
			}else{
				status = true;
				LOGGER.info("Selected workgroup already exists" );
			}
			
		}catch(Exception exp){
			exp.printStackTrace();
		}
		return status;
	}
	
	/**
	 * IS_AUTHENTICATION_REQUIRED is compared to "TRUE" ignoring case, and the containsKey guard
	 * avoids calling equalsIgnoreCase on null. For any other value, neither the flag nor a
	 * credential is set.
	 */
	private static Row createWorkGroupRow(Properties workgroupDetails){
		String workGroupName = workgroupDetails.getProperty("WORKGROUP_NAME");
		Row row = new Row("ELAWorkgroupConfiguration");
		row.set("WORKGROUP_NAME",workGroupName);
		row.set("WORKGROUP_PATH",workgroupDetails.getProperty("WORKGROUP_PATH"));
		if(workgroupDetails.containsKey("IS_AUTHENTICATION_REQUIRED") && workgroupDetails.getProperty("IS_AUTHENTICATION_REQUIRED").equalsIgnoreCase("TRUE")){
			row.set("IS_AUTHENTICATION_REQUIRED", true);
			String userName = workgroupDetails.getProperty("USERNAME");
			String password = workgroupDetails.getProperty("PASSWORD");
			Long credentialId = ADSDomainHandler.getCredentialId(userName, password, workGroupName);
			row.set("CREDENTIAL_ID", credentialId);
		}
		
		// The count is taken before the insert, so the workgroup that goes into an empty table is
		// the one flagged default.
		Boolean isDefault = checkISDefaultWorkgroup();
		
		LOGGER.info("Isdefault workgroup : + " + isDefault);
		
		row.set("IS_DEFAULT_WORKGROUP", isDefault);
		
		row.set("STATUS_MESSAGE","ads.domain_confg.native.success");
		
		return row;	
	}
	
	/**
	 * Returns true when the table is empty and also when counting fails, because an exception
	 * leaves the initial value. For example, a count of 0 gives true and a count of 3 gives false.
	 */
	private static Boolean checkISDefaultWorkgroup(){
		Boolean result = true;
		try {
			int count = DBUtilHandler.getCountInt("ELAWorkgroupConfiguration",null);
			
			LOGGER.info("Existing workgroups count : " + count);
			
			if(count > 0){
				result = false;
			}
		} catch (Exception xp) {
			xp.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Lists only id and name for each row; an empty table gives an empty array. Query failures map
	 * to 7429 and JSON errors to 7427.
	 */
	public static JSONArray getAllWorkGroup() throws BaseStatusCode {
		Table table = Table.getTable("ELAWorkgroupConfiguration");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(table.getTableName()));
		selectQuery.addSelectColumn(Column.getColumn(table.getTableName(), "WORKGROUP_ID"));
		selectQuery.addSelectColumn(Column.getColumn(table.getTableName(), "WORKGROUP_NAME"));
		JSONObject newDomainObject;
		JSONArray workgroupJsonArray = new JSONArray();
		try {
			DataObject dataObject = PersistenceHandler.getPersistenceLite().get(selectQuery);
			Iterator<?> rowIterator = dataObject.getRows(table.getTableName());
			while (rowIterator.hasNext()) {
				Row row = (Row)rowIterator.next();
				newDomainObject = new JSONObject();
				newDomainObject.put("WORKGROUP_ID", row.get("WORKGROUP_ID"));
				newDomainObject.put("WORKGROUP_NAME", row.get("WORKGROUP_NAME"));
				workgroupJsonArray.put(newDomainObject);
			}
		}
		catch (DataAccessException e) {
			throw BaseStatusCode.getBaseStatusCode(7429);
		}
		catch (JSONException e) {
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		return workgroupJsonArray;
	}
}
