package com.calvodex.itsf.common.io.file.writer;

import com.calvodex.itsf.common.executors.processor.ProcessorPoolExecutor;
import com.calvodex.itsf.common.executors.processor.ProcessorPoolExecutorImpl;
import com.calvodex.itsf.common.executors.queue.CommonQueue;
import com.calvodex.itsf.common.executors.queue.CommonQueueImpl;
import com.calvodex.itsf.common.executors.queue.ConcurrentQueue;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is responsible for temp file creation
 * It connects to production safe layers of queue and ProcessorExecutor as same 
 * to writeQueueProcessor.
 *Append all to temp data and on handler condition by user , queue processor 
 * will release and do a safe close of file writer.
 * Such that temp file will have the same content as the myfiles will expect at 
 * server.
 */
public class TempFileWriter implements CommonQueue<FileFieldsProcessor> {

	private FileIOQueueProcessor processor=null;
	private ConcurrentQueue<FileFieldsProcessor> queue=null;
	private ProcessorPoolExecutor processorPlExecutor=null;
	private static final Logger LOGGER=Logger.getLogger(TempFileWriter.class
			.getName());
	

	/**
	 * Initializing state of file writer. 
	 * Injecting required params for matain the file writer lifecycle.
	 * @param filePath
	 * @param params
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	public TempFileWriter(String filePath, QueueProcessorParams params) throws 
			IllegalArgumentException, IOException {
		// The same params object is passed twice, so both checks reduce to a null check on params.
		if(!justify(filePath,params,params)){
			throw new IllegalArgumentException("Invalid parameters");
		}
		queue=new CommonQueueImpl<FileFieldsProcessor>();
		// Building the processor creates and opens the temp file, so a bad path fails here with
		// IOException.
		processor=new FileIOQueueProcessor(queue, filePath, params);
		processorPlExecutor=new ProcessorPoolExecutorImpl<FileFieldsProcessor>
		(processor,params.getMaxProcessor());
	}

	/*
	 * return false if any parametrs are not satisfied
	 */
	private boolean justify(String filePath, QueueProcessorParams params2,
			QueueProcessorParams queueProcessorparams2){
		boolean result=true;
		if( (filePath==null)|| (params2==null) || (queueProcessorparams2==null))
		{
			result=false;
		}
		return result;
	}
	
	/**
	 * Tempfilewriter will start after this call.
	 * @return
	 * @throws IllegalAccessException
	 */
	public TempFileWriter start() throws IllegalAccessException{
		addProcessor();
		return this;
	}
	
	public void addProcessor() throws IllegalAccessException{
		processorPlExecutor.addProcessor();
	}

	@Override
	public void add(FileFieldsProcessor data) throws Exception{
		queue.add(data);
	}

	@Override
	public void put(FileFieldsProcessor data) throws Exception {
		queue.put(data);
	}
	
	/**
	 * Intiate the finalize process.
	 */
	public void finalizeWriter(){
		try{
			LOGGER.info("Finalize called in TempFileWriter");
			// Order matters: stop the processors once the queue drains, shut down the pool, then
			// close the file so queued entries land before the final callback.
			this.processor.flush();
			this.processorPlExecutor.shutdown();
			this.processor.close();
			LOGGER.info("Exited from finalizeWriter");
		}catch(Exception exp){
			LOGGER.log(Level.SEVERE, "Exception occurred in finalizeWriter , details " + 
		exp.getMessage(), exp);
			throw new IllegalStateException("Failed to finalize temp file writer", exp);
		}
	}
}
