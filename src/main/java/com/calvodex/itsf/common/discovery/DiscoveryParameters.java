/*
 * Carries the settings for one discovery run and passes them to the code that performs it. The
 * settings cover the target (domain, workgroup or device IDs and names), the LDAP query, the
 * callback and its arguments, the attribute lists, the output table and column order, an uploaded
 * file reader, and a lock and condition pair that is created on demand. initDiscoveryStatusHolder
 * copies the discovery type, unique option and IDs into a new DiscoveryStatusHolder at the moment
 * it is called. Those setters must therefore run before it, because later changes do not reach the
 * holder. Apart from that, the class keeps no invariants between fields.
 */
package com.calvodex.itsf.common.discovery;

import com.calvodex.itsf.common.callback.CallBackArguments;
import com.calvodex.itsf.common.callback.CommonCallBack;
import com.calvodex.itsf.common.database.DefaultValueProvider;
import com.calvodex.itsf.common.discovery.windows.WindowsAttributes;
import com.calvodex.itsf.common.discovery.windows.ldap.BasicLdapQuery;
import com.calvodex.itsf.common.executors.processor.QueueProcessor;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DiscoveryParameters
{
	private BufferedReader uploadedFileReader = null;
	private ReentrantLock processLock = null;
	private Condition processWaitCondn = null;
	private Long domainID = null;
	private Long workGroupID = null;
	private Long deviceID = null;
	private String domainName = null;
	private String workGroupName = null;
	private String uniqueCriteriaColumnName = null;
	private Object uniqueCriteriavalue = null;
	private BasicLdapQuery ldapQuery = null;
	private CommonCallBack callBackInstance = null;
	private CallBackArguments callBackArgs = null;
	private DefaultValueProvider defaultValueProvider = null;
	/**
	 * Both lists start empty rather than null. The getters return the stored list itself, so
	 * changes a caller makes through it show up here, and the setters swap in the caller's list.
	 */
	private ArrayList<String> attriubuteList = new ArrayList<String>();
	private ArrayList<WindowsAttributes> attriubuteDetails = new ArrayList<WindowsAttributes>();
	private DiscoveryFileProcessorCallBack fileProcessor = null;
	private String tableName = null;
	private String columnOrder = null;
	/**
	 * Defaults to 10 unless the setter is called. initDiscoveryStatusHolder hands this value to
	 * the status holder as its discovery category.
	 */
	private int discoveryUniqueOption = 10;
	/**
	 * Defaults to 1. It is copied into the status holder as its discovery type.
	 */
	private int discoveryType = 1;
	/**
	 * Defaults to true. Its getter is flushOldData(), not an is- or get- accessor.
	 */
	private boolean flushOldData = true;
	private boolean isPreActivityCompleted = false;
	private boolean configureDefaultFileDump = true;
	private QueueProcessor<String> dependentDBProcessor = null;
	private DiscoveryStatusHolder status = null;
	private String defaultNamingContext = null;
	/**
	 * Held as a plain Object, the same type that DiscoveryUtilHandler.createListener returns and
	 * isCompleted accepts.
	 */
	private Object listner = null;

	public void setDomainName(String domainName)
	{
		this.domainName = domainName;
	}
	
	public String getDomainName()
	{
		return domainName;
	}
	
	public void setLdapQuery(BasicLdapQuery ldapQuery)
	{
		this.ldapQuery = ldapQuery;
	}
	
	public BasicLdapQuery getLdapQuery()
	{
		return ldapQuery;
	}
	
	public CommonCallBack getCallBackInstance()
	{
		return callBackInstance;
	}
	
	public void  setCallBackInstance(CommonCallBack callBackInstance)
	{
		this.callBackInstance = callBackInstance;
	}
	
	public CallBackArguments getCallBackArgs()
	{
		return callBackArgs;
	}
	
	public void setCallBackArgs(CallBackArguments callBackArgs)
	{
		this.callBackArgs = callBackArgs;
	}
		
	public String getDefaultNamingContext() {
		return defaultNamingContext;
	}

	public void setDefaultNamingContext(String namingContext) {
		this.defaultNamingContext = namingContext;
	}

	public DefaultValueProvider getDefaultValueProvider()
	{
		return defaultValueProvider;
	}
	
	public void setDefaultValueProvider(DefaultValueProvider defaultValueProvider)
	{
		this.defaultValueProvider = defaultValueProvider;
	}
	
	public ArrayList<String> getAttriubuteList()
	{
		return attriubuteList;
	}
	
	public void setAttriubuteList(ArrayList<String> attriubuteList)
	{
		this.attriubuteList = attriubuteList;
	}
	
	public ArrayList<WindowsAttributes> getAttriubuteDetails()
	{
		return attriubuteDetails;
	}
	
	public void setAttriubuteDetails(ArrayList<WindowsAttributes> attriubuteDetails)
	{
		this.attriubuteDetails = attriubuteDetails;
	}
	
	public String getTableName()
	{
		return tableName;
	}
	
	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}
	
	public String getColumnOrder()
	{
		return columnOrder;
	}
	
	public void setColumnOrder(String columnOrder)
	{
		this.columnOrder = columnOrder;
	}
	
	public DiscoveryFileProcessorCallBack getFileProcessor()
	{
		return fileProcessor;
	}
	
	public void setFileProcessor(DiscoveryFileProcessorCallBack fileProcessor)
	{
		this.fileProcessor = fileProcessor;
	}
	
	public Long getDomainID() 
	{
		return domainID;
	}
	
	public void setDomainID(Long domainID) 
	{
		this.domainID = domainID;
	}
	
	public int getDiscoveryUniqueOption()
	{
		return discoveryUniqueOption;
	}
	
	/**
	 * The parameter is named windowsDeviceOption, but it sets discoveryUniqueOption.
	 */
	public void setDiscoveryUniqueOption(int windowsDeviceOption)
	{
		this.discoveryUniqueOption = windowsDeviceOption;
	}
	
	public QueueProcessor<String> getDependentDBProcessor()
	{
		return dependentDBProcessor;
	}
	
	public void setDependentDBProcessor(QueueProcessor<String> dependentDBProcessor)
	{
		this.dependentDBProcessor = dependentDBProcessor;
	}
	
	public void setflushOldData(boolean flushOldData)
	{
		this.flushOldData = flushOldData;
	}
	
	/**
	 * Reads the flag set by setflushOldData. It returns true unless that setter was called with
	 * false.
	 */
	public boolean flushOldData()
	{
		return flushOldData;
	}
	
	public String getUniqueCriteriaColumnName()
	{
		return uniqueCriteriaColumnName;
	}
	
	public void setUniqueCriteriaColumnName(String uniqueCriteriaColumnName)
	{
		this.uniqueCriteriaColumnName = uniqueCriteriaColumnName;
	}
	
	public int getDiscoveryType() {
		return discoveryType;
	}

	public void setDiscoveryType(int discoveryType) {
		this.discoveryType = discoveryType;
	}
	
	/**
	 * Each call builds a fresh holder, replacing any earlier one, and marks it in progress. For
	 * example, with the defaults and domainID 5 set, the holder gets type 1, category 10, domain
	 * 5, and null workgroup and device IDs. statusCode and statusMessage are left null.
	 */
	public void initDiscoveryStatusHolder()
	{
		status = new DiscoveryStatusHolder();
		status.setInProgress(true);
		status.setDiscoveryType(this.discoveryType);
		status.setDiscoveryCategory(discoveryUniqueOption);
		status.setDomainID(domainID);
		status.setWorkgroupID(workGroupID);
		status.setDeviceID(deviceID);
	}
	
	/**
	 * Returns null until initDiscoveryStatusHolder has run. After that it returns the most
	 * recently built holder.
	 */
	public DiscoveryStatusHolder getStatusHolder()
	{
		return status;
	}
	
	/**
	 * Creates the lock and its condition together on first use, so the condition always belongs to
	 * this lock. Once the lock exists, later calls return the same instance.
	 */
	public ReentrantLock getProcessLock()
	{
		if(processLock == null)
		{
			//un-initialized lock
			processLock = new ReentrantLock();
			processWaitCondn = processLock.newCondition();
		}
		return processLock;
	}

	/**
	 * Replaces only the lock and leaves processWaitCondn as it is. getProcessWaitCondn derives a
	 * condition from the held lock only when no condition is stored.
	 */
	public void setProcessLock(ReentrantLock preProcessLock)
	{
		this.processLock = preProcessLock;
	}

	/**
	 * Handles three cases. With no lock, it creates both a lock and a condition. With a lock but
	 * no condition, it derives the condition from that lock. With both present, it returns the
	 * stored condition unchanged.
	 */
	public Condition getProcessWaitCondn()
	{
		if(processLock == null)
		{
			processLock = new ReentrantLock();
			processWaitCondn = processLock.newCondition();
		}
		else
		{
			if(processWaitCondn == null)
			{
				//un-initialized condition
				processWaitCondn = processLock.newCondition();
			}
		}
		return processWaitCondn;
	}

	public void setProcessWaitCondn(Condition preProcessWaitCondn)
	{
		this.processWaitCondn = preProcessWaitCondn;
	}

	/**
	 * Builds a JSON-shaped string with eight keys, each value written inside quotes through
	 * StringBuffer.append. A null field therefore prints as "null", and the lists print through
	 * their own toString. The key CONVERTER holds defaultValueProvider.
	 */
	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append("{\"DOMAINNAME\":\"").append(domainName).append("\",");
		buffer.append("\"CALLBACKINSTANCE\":\"").append(callBackInstance).append("\",");
		buffer.append("\"CALLBACKARGS\":\"").append(callBackArgs).append("\",");
		buffer.append("\"CONVERTER\":\"").append(defaultValueProvider).append("\",");
		buffer.append("\"ATTRIUBUTEDETAILS\":\"").append(attriubuteDetails).append("\",");
		buffer.append("\"ATTRIUBUTELIST\":\"").append(attriubuteList).append("\",");
		buffer.append("\"TABLENAME\":\"").append(tableName).append("\",");
		buffer.append("\"COLUMNORDER\":\"").append(columnOrder).append("\"}");

		return buffer.toString();
	}
	
	/**
	 * Defaults to false. Nothing in this class sets it other than its setter.
	 */
	public boolean isPreActivityCompleted()
	{
		return isPreActivityCompleted;
	}

	public void setPreActivityCompleted(boolean isPreActivityCompleted)
	{
		this.isPreActivityCompleted = isPreActivityCompleted;
	}
	
	public Object getListner()
	{
		return listner;
	}

	public void setListner(Object listner)
	{
		this.listner = listner;
	}
	/**
	 * Defaults to true unless the setter turns it off.
	 */
	public boolean isConfigureDefaultFileDump()
	{
		return configureDefaultFileDump;
	}

	public void setConfigureDefaultFileDump(boolean configureDefaultFileDump)
	{
		this.configureDefaultFileDump = configureDefaultFileDump;
	}
	
	public Long getWorkGroupID() {
		return workGroupID;
	}

	public void setWorkGroupID(Long workGroupID) {
		this.workGroupID = workGroupID;
	}
	
	/**
	 * Typed as Object, so the stored value keeps whatever type the caller gave it. Its column is
	 * held separately in uniqueCriteriaColumnName.
	 */
	public Object getUniqueCriteriavalue()
	{
		return uniqueCriteriavalue;
	}

	public void setUniqueCriteriavalue(Object uniqueCriteriavalue)
	{
		this.uniqueCriteriavalue = uniqueCriteriavalue;
	}
	
	/**
	 * Null while no device ID is set, which is its default (a domain or workgroup discovery).
	 */
	public Long getDeviceID()
	{
		return deviceID;
	}

	public void setDeviceID(Long deviceID)
	{
		this.deviceID = deviceID;
	}
	
	/**
	 * Only the reference is stored. This class neither opens nor closes the reader.
	 */
	public void setUploadedFileReader(BufferedReader uploadedFile) {
		this.uploadedFileReader = uploadedFile;
	}
	
	public BufferedReader getUploadedFileReader() {
		return uploadedFileReader;
	}
	
	public void setWorkGroupName(String workGroupName) {
		this.workGroupName = workGroupName;
	}
	
	public String getWorkGroupName() {
		return workGroupName;
	}
}
