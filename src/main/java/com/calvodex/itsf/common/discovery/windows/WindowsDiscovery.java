/*
 * Runs one Windows computer discovery for a single domain on top of BaseDiscoveryImpl. The
 * pre-activity sets the callback arguments, creates a temp-file writer and listener when a default
 * file dump is configured, and optionally deletes old rows. It then always flags completion and
 * wakes waiters on the shared process lock and condition from the parameters. The post-activity
 * finalizes the writer before stopping and waiting for the dependent DB upload processor. A static
 * lock guards a cached map from upper-cased domain name to the set of discovery options currently
 * running, which drives isAlreadyRunning, addCurrentProcessOfDomain and
 * removeCurrentProcessOfDomain.
 */
package com.calvodex.itsf.common.discovery.windows;

import com.adventnet.persistence.DataAccessException;
import com.calvodex.ads.fw.common.cache.CacheHandler;
import com.calvodex.itsf.common.callback.CallBackArguments;
import com.calvodex.itsf.common.database.DataBaseSpecificActions;
import com.calvodex.itsf.common.database.DatabaseBulkUploadHandler;
import com.calvodex.itsf.common.database.handlers.DataBaseHandlerFactory;
import com.calvodex.itsf.common.discovery.BaseDiscoveryImpl;
import com.calvodex.itsf.common.discovery.DiscoveryParameters;
import com.calvodex.itsf.common.discovery.DiscoveryUtilHandler;
import com.calvodex.itsf.common.executors.processor.QueueProcessor;
import com.calvodex.itsf.common.io.file.writer.FileIOHandler;
import com.calvodex.itsf.common.io.file.writer.QueueProcessorParams;
import com.calvodex.itsf.common.io.file.writer.TempFileWriter;
import com.calvodex.itsf.common.logsource.device.discovery.DiscoverySequenceExecutor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class WindowsDiscovery extends BaseDiscoveryImpl {
	/**
	 * Stays null unless a default file dump is configured; startPostActivity skips finalizing in
	 * that case.
	 */
	private TempFileWriter writer			= null;
    private static final Logger LOGGER		= Logger.getLogger(WindowsDiscovery.class.getName());
    /**
     * Static, so every instance shares it. It serializes the read-modify-write of the
     * "processingListCache" entry within this JVM.
     */
    private static final ReentrantLock ACCESS_LOCK	= new ReentrantLock();
	
	public WindowsDiscovery(DiscoveryParameters param) throws IllegalArgumentException{
		super(param);
		// Rejects construction when justifyParameters fails, which only happens for a null domain
		// name.
		if(!justifyParameters()){
			throw new IllegalArgumentException(param.toString());
		}
	}

	public void startDiscovery() throws Exception {
		long time = System.currentTimeMillis();
		DiscoveryUtilHandler.startWindowsDiscoveryImpl(parameters, this);
		LOGGER.info("Time taken for Windows Device Discovery : " + (System.currentTimeMillis()-time));
	}

	protected void startPreActivity() throws IOException, IllegalArgumentException, IllegalAccessException, InterruptedException, DataAccessException{
		try{
			CallBackArguments callBackArguments	= new CallBackArguments();
			callBackArguments.put(WindowsDiscoveryConstants.WINDOWS_DISCOVERY_TYPE_KEY, WindowsDiscoveryConstants.WINDOWS_COMPUTER_DISCOVERY);
			parameters.setCallBackArgs(callBackArguments);
			parameters.setCallBackInstance(new DiscoverySequenceExecutor());

			if( parameters.isConfigureDefaultFileDump()){
				// Dots are replaced in the file name, e.g. domain "corp.example.com" gives
				// TEMPFILE_PATH + "corp_example_com.txt".
				String tempFile	= createTempFile(parameters.getDomainName().replace(".",  "_"));
				DataBaseSpecificActions defaulltValue	= DataBaseHandlerFactory.getInstance().getDataBaseHandler();
				writer 		= createQueuedWriter(tempFile, 1, defaulltValue);
				// A listener supplied by the caller is kept; one bound to the new writer is
				// created only when none exists.
				if( parameters.getListner() == null){
					parameters.setListner(DiscoveryUtilHandler.createListener(writer, defaulltValue, parameters.getAttriubuteDetails()));
				}
			}else if( parameters.getListner() == null){
				throw new IllegalArgumentException("Listner cannot be null");
			}
			
			startDependentActivity();
		}finally{
			// Runs even when setup or old-data deletion throws, so the pre-activity-completed flag
			// is still set and waiters are released.
			signalDiscoveryMainThread();
		}
	}
	
	protected void startDependentActivity() throws DataAccessException{
		if( parameters.flushOldData()){
			LOGGER.info("Delete BaseTable Old entries called for domain : " + parameters.getDomainName());
			
			String uniqueColumnName	= parameters.getUniqueCriteriaColumnName();
			// Falls back to the DOMAIN_ID column when no unique criteria column is configured.
			if( uniqueColumnName == null ){
				uniqueColumnName	= WindowsDiscoveryConstants.WINDOWS_COMMON_DELETE_CRITERIA_COLUMN;
			}
			
			DatabaseBulkUploadHandler.clearOldComputerEntries(parameters.getTableName(), uniqueColumnName, parameters.getUniqueCriteriavalue());
		}else{
			LOGGER.info("Process started withOut deleting Old entries for DOmain : " + parameters.getDomainName());
		}
	}
	
	public void signalDiscoveryMainThread(){
		// signalAll on a Condition requires holding its lock. Setting the flag under the same lock
		// lets a waiter that checks the flag before waiting see it.
		parameters.getProcessLock().lock();
		try{
			LOGGER.info("Start DependentActivity wait check");
			parameters.setPreActivityCompleted(true);
			parameters.getProcessWaitCondn().signalAll();
			LOGGER.info("Start DependentActivity signal sent from windows discovery");
		}finally{
			parameters.getProcessLock().unlock();
		}
	}
	
	/**
	 * The writer is finalized first so the dependent DB uploader receives all output before it is
	 * told to stop; the uploader is stopped even when the writer fails to finalize.
	 */
	protected void startPostActivity() throws InterruptedException{
		try{
			if( writer != null){
				// Finalizing first lets the uploader receive everything written before it is told
				// to stop.
				writer.finalizeWriter();
			}
		}finally{
			long time = System.currentTimeMillis();
			waitFordependentProcessorToComplete();
			LOGGER.info("Time taken for DependentProcessToComplete (DataBase Dump):" + (System.currentTimeMillis() - time));
		}
	}
	
	private void waitFordependentProcessorToComplete() throws InterruptedException{
		QueueProcessor<String> dependentDBuploader	= parameters.getDependentDBProcessor();
		if( dependentDBuploader != null){
			// Stop is requested before the blocking wait; the wait returns once the processor has
			// finished. Nothing is waited for when no dependent processor is configured.
			dependentDBuploader.stopIfQueueIsEmpty();
			dependentDBuploader.waitForCompletion();
		}
	}
	
	public boolean isAlreadyRunning(){
		boolean result		= false;
		// Upper-casing makes domain names that differ only in case share one cache entry.
		String keyValyue	= parameters.getDomainName().toUpperCase();
		ACCESS_LOCK.lock();
		try{
			Map<String, HashSet<Integer>> processingList = (Map) CacheHandler.get("processingListCache");
			if( processingList != null && processingList.containsKey(keyValyue) ){
				HashSet<Integer> list	= processingList.get(keyValyue);
				// True only when the same domain is already registered with the same discovery
				// option; other options on that domain may run at once.
				if( list.contains(parameters.getDiscoveryUniqueOption())){
					result	= true;
				}
			}
		}finally{
			ACCESS_LOCK.unlock();
		}
		return result;
	}
	
	public void addCurrentProcessOfDomain(){
		String keyValyue	= parameters.getDomainName().toUpperCase();
		ACCESS_LOCK.lock();
		try{
			Map<String, HashSet<Integer>> processingList = (Map) CacheHandler.get("processingListCache");
			HashSet<Integer> list	= null;
			// Reuses the existing option set for the domain, or creates the map and a new set when
			// either is missing.
			if( processingList != null && processingList.containsKey(keyValyue) ){
				list	= processingList.get(keyValyue);
			}else{
				if( processingList == null ){
					processingList	= new HashMap<String, HashSet<Integer>>();
				}
				list = new HashSet<Integer>();
			}
			list.add(parameters.getDiscoveryUniqueOption());
			processingList.put(keyValyue, list);
			// The map is put back after every change so the cache holds the updated contents.
			CacheHandler.put("processingListCache", processingList);
		}finally{
			ACCESS_LOCK.unlock();
		}
	}
	
	public void removeCurrentProcessOfDomain(){
		String keyValyue	= parameters.getDomainName().toUpperCase();
		ACCESS_LOCK.lock();
		try{
			Map<String, HashSet<Integer>> processingList = (Map) CacheHandler.get("processingListCache");
			if( processingList != null && processingList.containsKey(keyValyue) ){
				HashSet<Integer> list	= processingList.get(keyValyue);
				list.remove(parameters.getDiscoveryUniqueOption());
				// Drops the domain key once its last option is removed, so an empty set never
				// lingers.
				if( list.isEmpty() ){
					processingList.remove(keyValyue);
				}
				CacheHandler.put("processingListCache", processingList);
			}
		}finally{
			ACCESS_LOCK.unlock();
		}
	}

	public TempFileWriter createQueuedWriter(String fileName, int maxProcessor, DataBaseSpecificActions defaulltValue) throws IllegalArgumentException, IllegalAccessException, IOException, InterruptedException{
		QueueProcessorParams params	= new QueueProcessorParams();
		// Encoding and rotation size limit come from the database handler; the callback that
		// processes each rotated file comes from the parameters.
		params.setFileEncoding(defaulltValue.getFileEncoding());
		params.setFileProcessorCallBack(parameters.getFileProcessor());
		params.setFilerotationNeeded(true);
		params.setFileOverHeadLimit(defaulltValue.getBulkUploadLimit());

		return FileIOHandler.createFileWriter(fileName, params);
	}
	
	private static String createTempFile(final String domainName) throws IOException{
		// Creates the directory if needed but not the file; only the path is returned.
		File dir	= new File(TEMPFILE_PATH);
		if(!dir.exists()){
			dir.mkdirs();
		}
		
		final String fileName = new StringBuffer(TEMPFILE_PATH).append(domainName).append(".txt").toString();
		return fileName;
	}


	public boolean isCompleted() {
		// With no listener the run counts as not completed. Otherwise the listener's status is
		// checked, and a null result also counts as not completed.
		if( parameters.getListner() != null )
			return Boolean.TRUE.equals(DiscoveryUtilHandler.isCompleted(parameters.getListner()));
		
		return false;
	}

	public boolean justifyParameters() {
		// Only the domain name is required; every other parameter may be null here.
		boolean result	= true;
		if( parameters.getDomainName() == null )
			result	= false;
		return result;
	}

	/**
	 * The public lifecycle entry points below just delegate to the protected implementations.
	 */
	public void preActivity() throws Exception {
		startPreActivity();
	}

	public void postActivity() throws Exception {
		startPostActivity();
	}

	public void callBackCheck() throws Exception {
		super.checkCallBack();
	}
}
