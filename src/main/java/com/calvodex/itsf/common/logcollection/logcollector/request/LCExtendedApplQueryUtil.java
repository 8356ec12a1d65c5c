/*
 * Builds the event source configuration for one log format with a single joined query. The query
 * covers the extended applications of that format, their source files, and each file's event id
 * and provider filters. The rows are then regrouped into one EvtSourceFileDetails per source file,
 * each holding its Windows-source flag and its lists of event id and provider conditions.
 */
package com.calvodex.itsf.common.logcollection.logcollector.request;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.logcollection.logstore.windows.EvtEventIDConfig;
import com.calvodex.itsf.common.logcollection.logstore.windows.EvtProviderConfig;
import com.calvodex.itsf.common.logcollection.logstore.windows.EvtSourceFileDetails;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LCExtendedApplQueryUtil
{
	/*
	 * Method to get Source file details for a particular format
	 * Populates in the order
	 * ApplicationToSourceFileMapping ( EXTENDED APPLICATION BINDED TO)
	 * SourceFileToEventIdMapping ( EVENT_ID static filters)
	 * SourceFileToProviderMapping ( PROVIDER static filters)
	 */
	public static List<EvtSourceFileDetails> getSourceFileDetails (Long formatId) throws DataAccessException
	{
		List<EvtSourceFileDetails> evtSourceFileDetailsList = new ArrayList<>();
		
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AgentExtendedApplication"));
		// The inner join keeps only applications bound to at least one source file; the two left
		// joins keep source files that have no event id or provider filters.
		selectQuery.addJoin(new Join("AgentExtendedApplication", "ApplicationToSourceFileMapping", 
				new String[] { "APPL_ID" }, new String[]{"APPL_ID"}, Join.INNER_JOIN));
		selectQuery.addJoin(new Join("ApplicationToSourceFileMapping", "SourceFileToEventIdMapping", 
				new String[] { "UID" }, new String[]{"SOURCE_FILE_ID"}, Join.LEFT_JOIN));
		selectQuery.addJoin(new Join("ApplicationToSourceFileMapping", "SourceFileToProviderMapping", 
				new String[] { "UID" }, new String[]{"SOURCE_FILE_ID"}, Join.LEFT_JOIN));
		
		// A format with no matching application yields an empty list.
		selectQuery.setCriteria(new Criteria(Column.getColumn("AgentExtendedApplication", "FORMAT_ID"), formatId, QueryConstants.EQUAL));
		
		// Only the three mapping tables' columns are fetched; AgentExtendedApplication serves just
		// for the join and the format filter.
		selectQuery.addSelectColumn(Column.getColumn("ApplicationToSourceFileMapping", "*"));
		selectQuery.addSelectColumn(Column.getColumn("SourceFileToEventIdMapping", "*"));
		selectQuery.addSelectColumn(Column.getColumn("SourceFileToProviderMapping", "*"));
		
		DataObject dataObject = PersistenceHandler.getPersistence().get(selectQuery);
		
		Iterator sourceFileRows = dataObject.getRows("ApplicationToSourceFileMapping");
		
		while (sourceFileRows.hasNext()) {
			Row sourceFileRow = (Row) sourceFileRows.next();
			String sourceFile = (String) sourceFileRow.get("SOURCE_FILE");
			EvtSourceFileDetails evtSourceFileDetails = new EvtSourceFileDetails(sourceFile);
			evtSourceFileDetails.setWindowsSource((Boolean)sourceFileRow.get("IS_WINDOWS_SOURCE"));
		 
			// Passing sourceFileRow is used to pick out the event id rows tied to this source
			// file, not every event id row in the result.
			Iterator eventIdRows = dataObject.getRows ("SourceFileToEventIdMapping", sourceFileRow);
			List<EvtEventIDConfig> evtEventIDConfigList = new ArrayList<>();
			while (eventIdRows.hasNext()) 
			{
				EvtEventIDConfig evtEventIDConfig = new EvtEventIDConfig();
				Row eventIdRow = (Row) eventIdRows.next();
				
				// EVENT_ID must come back as Long and CONDITION as Integer, or the casts throw
				// ClassCastException.
				evtEventIDConfig.setEventID((Long) eventIdRow.get("EVENT_ID"));
				evtEventIDConfig.setCondn((Integer) eventIdRow.get("CONDITION"));
				evtEventIDConfigList.add(evtEventIDConfig);
			}
			
			Iterator providerDetailRows = dataObject.getRows ("SourceFileToProviderMapping", sourceFileRow);
			List<EvtProviderConfig> evtProviderConfigList = new ArrayList<>();
			
			while (providerDetailRows.hasNext()) 
			{				
				EvtProviderConfig providerConfig = new EvtProviderConfig();
				
				Row providerDetailRow = (Row) providerDetailRows.next();
				
				providerConfig.setProviderName((String) providerDetailRow.get("PROVIDER_NAME"));
				
				providerConfig.setCondn((Integer) providerDetailRow.get("CONDITION"));
				
				evtProviderConfigList.add(providerConfig);
			}
			
			// Both lists are set even when empty, so a file without filters is given empty lists.
			evtSourceFileDetails.setEventIDDetails(evtEventIDConfigList);
			evtSourceFileDetails.setProviderDetails(evtProviderConfigList);
			
			// Files appear in the order the data object iterates them; no sorting is applied.
			evtSourceFileDetailsList.add(evtSourceFileDetails);
		}
		
		return evtSourceFileDetailsList;
	}
}
