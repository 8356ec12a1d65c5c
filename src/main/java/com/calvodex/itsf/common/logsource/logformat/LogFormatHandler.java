/*
 * Looks up and caches log format identities, removes a device's configured format together with
 * its source file settings, and exports parser definitions to XML files. ID and name lookups read
 * ELALogFormatDetails and return null on any failure. deviceTypeSet is a shared cache of
 * lowercased FORMAT_IDENTITY values, filled by initDeviceTypeSet and rebuilt by
 * updateDeviceTypeSet. deleteFormatConfig clears dependent source file rows before the format row
 * and then sends delete notifications to the collectors involved. The export writes one XML file
 * per parser format, optionally limited to agent-supported formats.
 */
package com.calvodex.itsf.common.logsource.logformat;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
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
import com.adventnet.persistence.xml.Do2XmlConverter;
import com.calvodex.itsf.common.factory.ITSFLogFormatsHandler;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateHandler;
import com.calvodex.itsf.common.logcollection.logcollector.request.RLCDataUtil;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedCategory;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedData;
import com.calvodex.itsf.common.logcollection.logcollector.sync.LCModifiedOperation;
import com.calvodex.itsf.common.logsource.constants.DeviceCategory;
import com.calvodex.itsf.common.logsource.constants.LogFormats;
import com.calvodex.itsf.common.util.ITSFCommonUtil;
import com.calvodex.itsf.common.util.ITSFDBUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Element;

public class LogFormatHandler {
	
	private static final Logger LOGGER = Logger.getLogger(LogFormatHandler.class.getName());
	
	/**
	 * Filled only while empty, so any entry present before the first initDeviceTypeSet call stops
	 * the database load entirely.
	 */
	public static HashSet<String> deviceTypeSet = new HashSet<String>();

	public static Long getFormatID(String name){
		Long formatID = null;
		try{
			// Takes FORMAT_ID from the first matching row; any exception is printed and the method
			// returns null.
			Criteria cr1  = new Criteria(Column.getColumn("ELALogFormatDetails", "FORMAT_IDENTITY"), name, QueryConstants.EQUAL);			
			DataObject dobj = PersistenceHandler.getPersistence().get("ELALogFormatDetails", cr1);
			formatID = (Long)dobj.getFirstValue("ELALogFormatDetails", "FORMAT_ID");
		}
		catch(Exception exp){
			exp.printStackTrace();
		}
		return formatID;
	}
	
	public static String getFormatName(Long formatId) {
		String formatName = null;
		try{
			Criteria cr1  = new Criteria(Column.getColumn("ELALogFormatDetails", "FORMAT_ID"), formatId, QueryConstants.EQUAL);			
			DataObject dobj = PersistenceHandler.getPersistence().get("ELALogFormatDetails", cr1);
			// Reverse of getFormatID: reads FORMAT_IDENTITY for the given ID, again returning null
			// on failure.
			formatName = (String)dobj.getFirstValue("ELALogFormatDetails", "FORMAT_IDENTITY");
		}
		catch(Exception exp){
			exp.printStackTrace();
		}
		return formatName;
	}
	
	public static String findLogFormat(String categorty, String formatName) {
		// An explicit format name takes precedence; the category's default format is used only
		// when the name is null.
		if(formatName != null) {
			return LogFormats.getFormat(formatName);
		}
		return DeviceCategory.getDefaultLogFormat(categorty);
	}
	
	public static void initDeviceTypeSet() {
		if(deviceTypeSet.isEmpty()){
			try {			
				// The null criteria fetches all rows of both tables, but only the
				// ELALogFormatDetails rows are read below.
				DataObject dataObject = PersistenceHandler.getPersistenceLite().get(Arrays.asList("ELAConfiguredLogFormats", "ELALogFormatDetails"), (Criteria) null);
				Iterator formatsIterator = dataObject.getRows("ELALogFormatDetails");			
				while(formatsIterator.hasNext()){
					Row formatsRow = (Row)formatsIterator.next();
					// Stored lowercased, so membership checks must use a lowercased name.
					deviceTypeSet.add(((String)formatsRow.get("FORMAT_IDENTITY")).toLowerCase());
				}
				LOGGER.fine("deviceTypeSet at end of initDeviceTypeSet : " +  deviceTypeSet);
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
	}

	public static void updateDeviceTypeSet() {
		// Clearing first is required because initDeviceTypeSet loads only into an empty set.
		deviceTypeSet.clear();
		initDeviceTypeSet();
	}
	
	public static void deleteFormatConfig(Long deviceId, String format) throws DataAccessException {
		//remove device assosiation from remote collector
		Long agentFormatId = null;
		// A format without an agent format ID is left alone: nothing is deleted and no
		// notification is sent.
		agentFormatId = ITSFLogFormatsHandler.getAgentLogFormatId(format);
		if(agentFormatId != null) {
			Criteria cri = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), LogFormats.getFormatID(format), QueryConstants.EQUAL);			
			cri = cri.and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceId, QueryConstants.EQUAL));
			// Source file rows must go before the ELAConfiguredLogFormats row, because the delete
			// queries find them by joining through that row; once it is deleted they can no longer
			// be matched.
			handleSourceFileDeletion(deviceId, LogFormats.getFormatID(format));
			ITSFDBUtil.deleteExistingRows("ELAConfiguredLogFormats", cri);
			try {
				// Collector notifications run after the database deletes; a failure here is only
				// printed and does not undo those deletes.
				LCUpdateHandler.handleUpdateRequest(LCModifiedData.getLCModifiedData(deviceId, LCModifiedCategory.APPLICATION, LCModifiedOperation.DELETE, agentFormatId));
				final Long collectorId = RLCDataUtil.getCollectorIdForSysApp(deviceId, agentFormatId);
				// The remote notification is sent only when the format is served by a collector
				// other than the default native one and that collector is associated with this
				// device and format.
				if(collectorId!=null && !collectorId.equals(LCCommonDataProvider.getDefaultnativeCollectorID())){
					if(RLCDataUtil.isSysAppAssocaitedRemoteCollector(collectorId, deviceId, agentFormatId)){
						final LCModifiedData modifiedDataRemote = new LCModifiedData(deviceId, LCModifiedCategory.REMOTE_APP_DEVICE, LCModifiedOperation.DELETE);
						// The remote delete is addressed to the default native collector, not to
						// the remote collector found above.
						modifiedDataRemote.setCollectorId(LCCommonDataProvider.getDefaultnativeCollectorID());
						modifiedDataRemote.setFormatId(agentFormatId);
						LCUpdateHandler.handleUpdateRequest(modifiedDataRemote);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs three deletes, each joined back to ELAConfiguredLogFormats to select one device and
	 * format: non-Windows source file rows first, then the event ID rows and provider rows that
	 * belong to Windows source files.
	 */
	private static void handleSourceFileDeletion(Long deviceId, Long formatId) throws DataAccessException {
		//delete non WEL configurations
		DeleteQuery deleteQuery = new DeleteQueryImpl("ELAEVTSourceFileConfig");
		deleteQuery.addJoin(new Join("ELAEVTSourceFileConfig", "ELAEvtStoreExtendedFormats", new String[]{"EXT_CONFIG_ID"},
				new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
		deleteQuery.addJoin(new Join("ELAEvtStoreExtendedFormats", "ELAConfiguredLogFormats", new String[]{"FORMAT_ID"},
				new String[]{"FORMAT_CONFIG_ID"}, Join.INNER_JOIN));
		Criteria cri = new Criteria(Column.getColumn("ELAConfiguredLogFormats", "FORMAT_ID"), formatId, QueryConstants.EQUAL);			
		cri = cri.and(new Criteria(Column.getColumn("ELAConfiguredLogFormats", "DEVICE_ID"), deviceId, QueryConstants.EQUAL));
		deleteQuery.setCriteria(cri.and(new Criteria(Column.getColumn("ELAEVTSourceFileConfig", "IS_WINDOWS_SOURCE"), false, QueryConstants.EQUAL)));
		PersistenceHandler.getPersistence().delete(deleteQuery);

		//delete WEL configurations
		cri = cri.and(new Criteria(Column.getColumn("ELAEVTSourceFileConfig", "IS_WINDOWS_SOURCE"), true, QueryConstants.EQUAL));
		deleteQuery = new DeleteQueryImpl("ELAEVTLogEventIDConfig");
		deleteQuery.addJoin(new Join("ELAEVTLogEventIDConfig", "ELAEVTSourceFileConfig", new String[]{"SOURCE_FILE_ID"},
				new String[]{"SOURCE_FILE_ID"}, Join.INNER_JOIN));
		deleteQuery.addJoin(new Join("ELAEVTSourceFileConfig", "ELAEvtStoreExtendedFormats", new String[]{"EXT_CONFIG_ID"},
				new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
		deleteQuery.addJoin(new Join("ELAEvtStoreExtendedFormats", "ELAConfiguredLogFormats", new String[]{"FORMAT_ID"},
				new String[]{"FORMAT_CONFIG_ID"}, Join.INNER_JOIN));
		deleteQuery.setCriteria(cri);
		PersistenceHandler.getPersistence().delete(deleteQuery);
		
		deleteQuery = new DeleteQueryImpl("ELAEVTLogProviderConfig");
		deleteQuery.addJoin(new Join("ELAEVTLogProviderConfig", "ELAEVTSourceFileConfig", new String[]{"SOURCE_FILE_ID"},
				new String[]{"SOURCE_FILE_ID"}, Join.INNER_JOIN));
		deleteQuery.addJoin(new Join("ELAEVTSourceFileConfig", "ELAEvtStoreExtendedFormats", new String[]{"EXT_CONFIG_ID"},
				new String[]{"CONFIG_ID"}, Join.INNER_JOIN));
		deleteQuery.addJoin(new Join("ELAEvtStoreExtendedFormats", "ELAConfiguredLogFormats", new String[]{"FORMAT_ID"},
				new String[]{"FORMAT_CONFIG_ID"}, Join.INNER_JOIN));
		deleteQuery.setCriteria(cri);
		PersistenceHandler.getPersistence().delete(deleteQuery);
	}

	/**
	 * For each Parser_LogFormats row, writes path/<name>.xml. With isAgent true, only rows whose
	 * IS_AGENT_SUPPORTED is 1 are written; with isAgent false, every row is written.
	 */
	public static void formXmlForAgentLogFormats(String path, boolean isAgent, Persistence persistence) {
		try
		{
			File pathfile = new File(path);
			if(pathfile.exists()) {
				// File.delete can remove only a file or an empty directory; mkdirs then creates
				// path along with any missing parent directories.
				pathfile.delete();  
			}
			pathfile.mkdirs(); 			
		  	Table table = new Table("Parser_LogFormats");
			SelectQueryImpl query = new SelectQueryImpl(table);
			query.addSelectColumn(Column.getColumn("Parser_LogFormats","*"));
		   	DataObject tempDO = persistence.get(query);
			Iterator keyIT = tempDO.getRows("Parser_LogFormats"); 
		   	while(keyIT.hasNext()) {
				Row row = (Row)keyIT.next();
			  	String logFormat = (String)row.get("FORMAT_NAME");
			  	// The cast unboxes the column value, so the column must come back as an Integer.
			  	int isAgentSupported = (int)row.get("IS_AGENT_SUPPORTED");
			  	if(isAgentSupported == 1 || !isAgent) {
			  		// The lookup uses the name exactly as stored, before the underscore
			  		// replacement below.
			  		DataObject formatDO = getformatDOByName(persistence, logFormat);
			  		// Characters that can't stand in an XML element or file name become underscores,
			  		// e.g. "IBM AS/400" gives IBM_AS_400.xml.
			  		logFormat = logFormat.replaceAll("[^\\w.-]", "_");
				  	Element element = Do2XmlConverter.getXmlFromDO(formatDO, logFormat, true);
					DOMSource xmlSource = new DOMSource(element);
					// LogFormatFormatter.xml is read from two levels above path: for path
					// /a/b/c/formats it resolves to /a/b/LogFormatFormatter.xml.
					ITSFCommonUtil.transformXmlDocument(xmlSource,path+File.separator+".."+File.separator+".."+File.separator+"LogFormatFormatter.xml", path+File.separator+logFormat+".xml");
			  	}
		  	}
	  	}
		catch(Exception e) {
			// A failure ends the whole export at that point; files already written stay, and only
			// the message is logged.
			LOGGER.log(Level.INFO, "Exception occurred while creating xml from Data Object - {0}", e.getMessage());
	  	}	  
	}

	/**
	 * Loads one format with its locale mappings, rules and each rule's attributes, lookups,
	 * transforms, types and apply conditions into a single DataObject, using left joins so missing
	 * child rows do not drop the parent rows.
	 */
	private static DataObject getformatDOByName(Persistence persistence, String logFormat) throws Exception {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("Parser_LogFormats"));
		selectQuery.addJoin(new Join("Parser_LogFormats", "Parser_Locale2FormatMapping", new String[]{"FORMAT_ID"}, new String[]{"FORMAT_ID"}, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("Parser_Locale2FormatMapping", "Parser_Rules", new String[]{"LOCALEMAP_ID"}, new String[]{"LOCALEMAP_ID"}, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("Parser_Rules", "Parser_Attributes_Lookup", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("Parser_Rules", "Parser_Attributes_Transform", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("Parser_Rules", "Parser_Attributes", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("Parser_Rules", "Parser_RuleType", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("Parser_Rules", "Parser_ApplyWhen", new String[]{"RULE_ID"}, new String[]{"RULE_ID"}, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("Parser_Locale2FormatMapping", "Parser_Locale", new String[]{"LOCALE_ID"}, new String[]{"LOCALE_ID"}, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("Parser_Locale2FormatMapping", "Parser_Lookup_Group", new String[]{"LOCALEMAP_ID"}, new String[]{"LOCALEMAP_ID"}, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("Parser_Lookup_Group", "Parser_Lookup", new String[]{"LOOKUP_GROUP_ID"}, new String[]{"LOOKUP_GROUP_ID"}, Join.LEFT_JOIN));

		selectQuery.addSelectColumn(Column.getColumn("Parser_LogFormats", "*"));
		selectQuery.addSelectColumn(Column.getColumn("Parser_Rules", "*"));
		selectQuery.addSelectColumn(Column.getColumn("Parser_Locale2FormatMapping", "*"));
		selectQuery.addSelectColumn(Column.getColumn("Parser_Attributes_Lookup", "*"));
		selectQuery.addSelectColumn(Column.getColumn("Parser_Attributes_Transform", "*"));
		selectQuery.addSelectColumn(Column.getColumn("Parser_Attributes", "*"));
		selectQuery.addSelectColumn(Column.getColumn("Parser_ApplyWhen", "*"));
		selectQuery.addSelectColumn(Column.getColumn("Parser_RuleType", "*"));
		selectQuery.addSelectColumn(Column.getColumn("Parser_Locale", "*"));
		selectQuery.addSelectColumn(Column.getColumn("Parser_Lookup_Group", "*"));
		selectQuery.addSelectColumn(Column.getColumn("Parser_Lookup", "*"));

		selectQuery.addSortColumn(new SortColumn(Column.getColumn("Parser_Rules", "PRIORITY"), false));
		Criteria cri = new Criteria(Column.getColumn("Parser_LogFormats", "FORMAT_NAME"), logFormat, QueryConstants.EQUAL);
		// The condition is on the left-joined Parser_Rules table, so a format with no enabled rule
		// yields no rows at all, not a format without rules.
		cri = cri.and(new Criteria(Column.getColumn("Parser_Rules", "IS_ENABLE"), true, QueryConstants.EQUAL));
		selectQuery.setCriteria(cri);
		DataObject dataObject = persistence.get(selectQuery);
		return dataObject;
	}
}
