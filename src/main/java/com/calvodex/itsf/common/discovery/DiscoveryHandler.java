/*
 * Entry points obtain a Discovery from DiscoveryClassFactory for a discovery kind, usually with
 * DiscoveryParameters built here, and run it through checkAndCallDiscovery. Windows object scans
 * pick a target table, attribute set and LDAP query from a category flag, and may attach a bulk
 * uploader fed by a queue of written file paths. checkAndCallDiscovery either runs the discovery
 * inline, wrapping it with status-holder commit and finalize calls, or hands it to a
 * DiscoveryThread. In the threaded case with parameters, it blocks until the pre-activity flag is
 * set or its condition is signalled.
 */
package com.calvodex.itsf.common.discovery;

import com.adventnet.persistence.DataAccessException;
import com.calvodex.ads.fw.common.domain.ADSDomainHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.database.DatabaseBulkUploadHandler;
import com.calvodex.itsf.common.database.actions.DataBaseReqestProcessor;
import com.calvodex.itsf.common.discovery.windows.ldap.ADQueryBase;
import com.calvodex.itsf.common.executors.processor.CommonQueueProcessor;
import com.calvodex.itsf.common.executors.queue.CommonQueueImpl;
import com.calvodex.itsf.common.executors.queue.ConcurrentQueue;
import com.calvodex.itsf.common.handlers.workgroup.WorkgroupHandler;
import com.calvodex.itsf.common.util.ITSFCommonUtil;

import java.io.BufferedReader;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryHandler {
	private static final Logger LOGGER = Logger.getLogger(DiscoveryHandler.class.getName());

	/**
	 * Convenience overload using empty default parameters.
	 */
	public static void startDomainDiscovery(boolean isThreaded) throws Exception
	{		
		DiscoveryParameters parameters = new DiscoveryParameters();
		startDomainDiscovery(parameters,isThreaded);
	}

	/**
	 * Passes null as the trace parameters, so checkAndCallDiscovery neither waits on the thread's
	 * pre-activity nor tracks status for this run.
	 */
	public static void startDomainDiscovery(DiscoveryParameters parameters,boolean isThreaded) throws Exception {
		Discovery dynamicClass = DiscoveryClassFactory.getInstance().getDiscoverClass(DiscoveryClassFactory.WINDOWS_DOMAINS, parameters);		
		checkAndCallDiscovery(dynamicClass,null,isThreaded);
	}

	public static void startWorkGroupDiscovery(boolean isThreaded) throws Exception
	{
		DiscoveryParameters parameters = new DiscoveryParameters();
		startWorkGroupDiscovery(parameters,isThreaded);
	}

	/**
	 * Same flow as domain discovery, with the WINDOWS_WORKGROUPS kind.
	 */
	public static void startWorkGroupDiscovery(DiscoveryParameters parameters,boolean isThreaded) throws Exception {
		Discovery dynamicClass = DiscoveryClassFactory.getInstance().getDiscoverClass(DiscoveryClassFactory.WINDOWS_WORKGROUPS, parameters);
		checkAndCallDiscovery(dynamicClass,null,isThreaded);
	}

	/**
	 * typeFlag 1 resolves the name through ADSDomainHandler and runs a domain scan, and 2 resolves
	 * it through WorkgroupHandler and runs a workgroup scan. Any other value throws status code
	 * 7427 before any lookup.
	 */
	public static void startWindowsObjectDiscovery(String domain,boolean isThreaded,boolean deleteOldEntries,int categoryFlag,int typeFlag) throws Exception
	{
		switch(typeFlag)
		{
		case 1 :
			startWindowsDomainDiscovery(ADSDomainHandler.getDomainDetails(domain), isThreaded, deleteOldEntries, categoryFlag);
			break;
		case 2 :
			startWindowsWorkgroupDiscovery(WorkgroupHandler.getWorkgroupDetails(domain), isThreaded, deleteOldEntries, categoryFlag);
			break;
		default :
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
	}

	/**
	 * Same dispatch as the name-based overload, but with details already resolved by the caller.
	 */
	public static void startWindowsObjectDiscovery(JSONObject domainDetails,boolean isThreaded,boolean deleteOldEntries,int categoryFlag,int typeFlag) throws Exception
	{
		switch(typeFlag)
		{
		case 1 :
			startWindowsDomainDiscovery(domainDetails, isThreaded, deleteOldEntries, categoryFlag);
			break;
		case 2 :
			startWindowsWorkgroupDiscovery(domainDetails, isThreaded, deleteOldEntries, categoryFlag);
			break;
		default :
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
	}

	/**
	 * With an uploaded file, the domain branch attaches the bulk uploader only when a reader is
	 * supplied, whereas the reader-less overload always attaches it.
	 */
	public static void startWindowsObjectDiscovery(JSONObject domainDetails,boolean isThreaded,boolean deleteOldEntries,int categoryFlag,int typeFlag,BufferedReader uploadedFileReader) throws Exception
	{
		switch(typeFlag)
		{
		case 1 :
		{
			DiscoveryParameters parameters = getCommonDomainDiscoveryParams(domainDetails, deleteOldEntries, categoryFlag);
			if(uploadedFileReader != null)
			{
				parameters.setUploadedFileReader(uploadedFileReader);
				includeDBDependentProcess(parameters);
			}
			startWindowsCommonObjectDiscovery(parameters, isThreaded);
		}
		break;
		case 2 :
			startWindowsWorkgroupDiscovery(domainDetails, isThreaded, deleteOldEntries, categoryFlag,uploadedFileReader);
			break;
		default :
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
	}

	/**
	 * Caller supplies fully prepared parameters, which are passed as trace parameters, so a
	 * threaded run blocks until pre-activity completion.
	 */
	public static void startWindowsCustomDiscovery(DiscoveryParameters parameters,boolean isThreaded) throws Exception
	{
		Discovery dynamicClass = DiscoveryClassFactory.getInstance().getDiscoverClass(DiscoveryClassFactory.WINDOWS_OBJECTS,parameters);
		checkAndCallDiscovery(dynamicClass,parameters,isThreaded);
	}

	private static void startWindowsDomainDiscovery(JSONObject domainDetails,boolean isThreaded,boolean deleteOldEntries,int categoryFlag) throws Exception
	{
		// Parameters must be built first because includeDBDependentProcess reads the table name
		// and column order they set.
		DiscoveryParameters parameters = getCommonDomainDiscoveryParams(domainDetails, deleteOldEntries, categoryFlag);
		includeDBDependentProcess(parameters);
		startWindowsCommonObjectDiscovery(parameters, isThreaded);
	}

	/**
	 * Fills domain name, ID and unique-criteria value from the JSON, then uses categoryFlag to
	 * choose the attribute group, table and LDAP query. getLong and getString throw JSONException
	 * when a key is missing.
	 */
	public static DiscoveryParameters getCommonDomainDiscoveryParams(JSONObject domainDetails,boolean deleteOldEntries,int categoryFlag) throws DataAccessException, JSONException, BaseStatusCode
	{
		DiscoveryParameters parameters = new DiscoveryParameters();

		Long domainID = domainDetails.getLong("DOMAIN_ID");
		parameters.setDomainName(domainDetails.getString("DOMAIN_NAME"));
		parameters.setDomainID(domainID);
		parameters.setUniqueCriteriavalue(domainID);

		// Example: categoryFlag 2 loads WINDOWS_COMPUTERS attributes, targets
		// ELADomainComputerDetails and uses ADQueryBase.getWorkstations(). Flags 101 and 201 share
		// the user branch, and values such as 0 or 4 fall to the default and throw status code
		// 7427.
		switch(categoryFlag)
		{
		case 1 :
		case 2 :
		case 3 :				
		{
			DataBaseReqestProcessor.initializeWindowsAttributes("WINDOWS_COMPUTERS", domainDetails, parameters);
			parameters.setDiscoveryUniqueOption(categoryFlag);
			parameters.setflushOldData(deleteOldEntries);
			parameters.setTableName("ELADomainComputerDetails");
			// The inner switch covers exactly the flags admitted by the outer cases, so a query is
			// always set here.
			switch(categoryFlag)
			{
			case 3:
				parameters.setLdapQuery(ADQueryBase.getAllComputers());
				break;
			case 2:
				parameters.setLdapQuery(ADQueryBase.getWorkstations());
				break;
			case 1:
				parameters.setLdapQuery(ADQueryBase.getWindowsServers());
				break;
			}
		}
		break;
		case 7 :
		case 6 :		
		case 5 :
		{
			DataBaseReqestProcessor.initializeWindowsAttributes("WINDOWS_CONTAINERS", domainDetails, parameters);
			parameters.setDiscoveryUniqueOption(categoryFlag);
			parameters.setflushOldData(deleteOldEntries);
			parameters.setTableName("ELAOuContainerGeneralDetails");
			switch(categoryFlag)
			{
			case 7:
				parameters.setLdapQuery(ADQueryBase.getAllOUsAndContainers());
				break;
			case 6:
				parameters.setLdapQuery(ADQueryBase.getAllContainers());
				break;
			case 5:
				parameters.setLdapQuery(ADQueryBase.getAllOUs());
				break;
			}
		}
		break;
		case 101 :
		case 201 :
		{
			DataBaseReqestProcessor.initializeWindowsAttributes("WINDOWS_DOMAIN_USERS", domainDetails, parameters);
			parameters.setDiscoveryUniqueOption(categoryFlag);
			parameters.setflushOldData(deleteOldEntries);
			parameters.setTableName("ELADomainUserDetails");
			parameters.setLdapQuery(ADQueryBase.getAllUsers());
		}
		break;
		case 102 :
		{
			DataBaseReqestProcessor.initializeWindowsAttributes("WINDOWS_DOMAIN_GROUPS", domainDetails, parameters);
			parameters.setDiscoveryUniqueOption(categoryFlag);
			parameters.setflushOldData(deleteOldEntries);
			parameters.setTableName("ELADomainGroupDetails");
			parameters.setLdapQuery(ADQueryBase.getAllGroups());
		}
		break;
		default : throw BaseStatusCode.getBaseStatusCode(7427);		
		}

		return parameters;
	}

	/**
	 * Workgroups store their ID both as the workgroup ID and as the unique-criteria value, with
	 * WORKGROUP_ID as the criteria column and the workgroup name stored as the domain name.
	 * Discovery type 2 is set explicitly.
	 */
	private static void startWindowsWorkgroupDiscovery(JSONObject workgroupdetails,boolean isThreaded,boolean deleteOldEntries,int categoryFlag) throws Exception
	{
		DiscoveryParameters parameters = new DiscoveryParameters();

		Long workGroupID = workgroupdetails.getLong("WORKGROUP_ID");
		parameters.setWorkGroupID(workGroupID);
		parameters.setDomainName(workgroupdetails.getString("WORKGROUP_NAME"));

		DataBaseReqestProcessor.initializeWindowsAttributes("WINDOWS_WORKGROUP_COMPUTERS", workgroupdetails, parameters);
		parameters.setDiscoveryUniqueOption(categoryFlag);
		parameters.setflushOldData(deleteOldEntries);
		parameters.setDiscoveryType(2);
		parameters.setTableName("ELAWorkgroupComputerDetails");
		parameters.setUniqueCriteriaColumnName("WORKGROUP_ID");
		parameters.setUniqueCriteriavalue(workGroupID);
		includeDBDependentProcess(parameters);
		startWindowsCommonObjectDiscovery(parameters, isThreaded);
	}

	private static void startWindowsWorkgroupDiscovery(JSONObject workgroupdetails,boolean isThreaded,boolean deleteOldEntries,int categoryFlag,BufferedReader uploadedFileReader) throws Exception
	{
		DiscoveryParameters parameters = new DiscoveryParameters();

		Long workGroupID = workgroupdetails.getLong("WORKGROUP_ID");
		parameters.setWorkGroupID(workGroupID);
		parameters.setDomainName(workgroupdetails.getString("WORKGROUP_NAME"));

		DataBaseReqestProcessor.initializeWindowsAttributes("WINDOWS_WORKGROUP_COMPUTERS", workgroupdetails, parameters);
		parameters.setDiscoveryUniqueOption(categoryFlag); 
		parameters.setDiscoveryType(2);
		parameters.setTableName("ELAWorkgroupComputerDetails");
		parameters.setUniqueCriteriaColumnName("WORKGROUP_ID");
		parameters.setUniqueCriteriavalue(workGroupID);
		// Unlike the reader-less overload, flushOldData and the bulk uploader are set only when an
		// uploaded file reader is given.
		if(uploadedFileReader != null)
		{
			parameters.setUploadedFileReader(uploadedFileReader);
			parameters.setflushOldData(deleteOldEntries);
			includeDBDependentProcess(parameters);
		}
		startWindowsCommonObjectDiscovery(parameters, isThreaded);
	}

	/**
	 * Wires a producer–consumer pair around one new queue: the DiscoveryFileProcessorCallBack puts
	 * each written file path into it, and the bulk uploader built for the table and column order
	 * consumes it. Table name and column order must already be set on the parameters.
	 */
	public static void includeDBDependentProcess(DiscoveryParameters parameters)
	{
		ConcurrentQueue<String> queue = new CommonQueueImpl<String>();
		CommonQueueProcessor<String> uploader = DatabaseBulkUploadHandler.createNewBulkUploader(queue, parameters.getTableName(),parameters.getColumnOrder());
		parameters.setFileProcessor(new DiscoveryFileProcessorCallBack(queue));
		parameters.setDependentDBProcessor(uploader);
	}

	private static void startWindowsCommonObjectDiscovery(DiscoveryParameters parameters,boolean isThreaded) throws Exception
	{
		Discovery dynamicClass = DiscoveryClassFactory.getInstance().getDiscoverClass(DiscoveryClassFactory.WINDOWS_OBJECTS,parameters);
		checkAndCallDiscovery(dynamicClass,parameters,isThreaded);
	}

	/**
	 * Records the MySQL discovery flag in system configuration before starting. It returns the
	 * instance, which the caller can use to stop it or check isCompleted.
	 */
	public static Discovery startMySQLDiscovery(boolean isThreaded,DiscoveryParameters parameters) throws Exception
	{
		Discovery dynamicClass = DiscoveryClassFactory.getInstance().getDiscoverClass(DiscoveryClassFactory.MYSQL_DISCOVERY, parameters);		
		ITSFCommonUtil.updateSysConfiguration("MySQL_Discovery",1,true);

		checkAndCallDiscovery(dynamicClass,null,isThreaded);

		return dynamicClass;		
	}

	/**
	 * Always runs threaded, with null parameters, after recording the SQL discovery flag in system
	 * configuration.
	 */
	public static void startSQLServerDiscovery() throws Exception 
	{		
		Discovery dynamicClass = DiscoveryClassFactory.getInstance().getDiscoverClass(DiscoveryClassFactory.SQLSERVERS_DISCOVERY, null);

		ITSFCommonUtil.updateSysConfiguration("SQL_Discovery","1",true);

		checkAndCallDiscovery(dynamicClass,null,true);		
	}

	/**
	 * When traceAction is present, it drives synchronisation in threaded mode and status tracking
	 * in inline mode.
	 */
	private static void checkAndCallDiscovery(Discovery instance,DiscoveryParameters traceAction,boolean isThreaded) throws Exception
	{
		if(isThreaded)
		{
			LOGGER.info("DiscoveryThread taking care for the request At : "+System.currentTimeMillis());

			DiscoveryThread thread = new DiscoveryThread(instance,traceAction);			
			thread.setName(DiscoveryThread.class.getName());		

			if(traceAction != null)
			{
				// Reset before starting the thread so a flag left true by an earlier run cannot
				// skip the wait.
				traceAction.setPreActivityCompleted(false);
				thread.start();
				traceAction.getProcessLock().lock();
				try
				{
					long time = System.currentTimeMillis();
					LOGGER.info("Started DependentActivity wait check");
					// Checking the flag under the lock handles a pre-activity that finished before
					// the lock was taken. Otherwise the caller awaits the condition.
					if(!traceAction.isPreActivityCompleted())
					{
						LOGGER.info("DependentActivity not yet completed, going to wait for completion");
						traceAction.getProcessWaitCondn().await();
						LOGGER.info("DependentActivity is completed(!), released from wait block");
					}
					else
					{
						LOGGER.info("DependentActivity is already completed");
					}
					LOGGER.info("Time taken in DependentActivity verification process : "+(System.currentTimeMillis() - time));
				}
				finally
				{
					// Unlocking in finally means an interrupted await does not leave the lock
					// held.
					traceAction.getProcessLock().unlock();
				}
			}
			else
			{
				thread.start();
			}
		}
		else
		{			
			long time = System.currentTimeMillis();
			// Status tracking applies only when a domain ID is present; other runs go straight to
			// startDiscovery.
			if(traceAction != null && traceAction.getDomainID() != null)
			{
				traceAction.initDiscoveryStatusHolder();
				// Status is committed, and later finalized, only when no uploaded file reader is
				// set.
				if(traceAction.getUploadedFileReader() == null)
					traceAction.getStatusHolder().commitStatus();
				try
				{
					instance.startDiscovery();
				}
				finally
				{
					// finalizeStatus runs in finally so the status is closed even when
					// startDiscovery throws.
					if(traceAction.getUploadedFileReader() == null)
						traceAction.getStatusHolder().finalizeStatus();
				}
			}
			else
			{
				instance.startDiscovery();
			}
			LOGGER.info("Total Time taken for Discovery : "+(System.currentTimeMillis() - time));
		}
	}

}
