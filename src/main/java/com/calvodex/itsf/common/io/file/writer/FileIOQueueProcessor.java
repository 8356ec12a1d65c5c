/*
 * Drains a queue of FileFieldsProcessor records into a temp file through a buffered writer. Each
 * record is written under the inherited lock. A counter of records in the current file decides two
 * things: whether a line delimiter goes before the record, and when the file rotates. At rotation,
 * and again at close, the writer is flushed and closed. If a file callback is set, it then
 * receives the current path, every file opened so far and a final-call flag. Rotation opens a
 * fresh temp file and close does not, so close belongs after the queue has stopped.
 */
package com.calvodex.itsf.common.io.file.writer;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.callback.CallBackArguments;
import com.calvodex.itsf.common.callback.CommonCallBack;
import com.calvodex.itsf.common.constants.CommonErrorCodes;
import com.calvodex.itsf.common.executors.processor.ConcurrentQueueProcessor;
import com.calvodex.itsf.common.executors.queue.ConcurrentQueue;
import com.calvodex.itsf.common.io.IOUtil;
import com.calvodex.itsf.common.io.file.FileHandler;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * Its an implementation of QueueProcessor.
 *This class is responsible for persistence of data using a java Writer as
 * medium.
 * It uses java queue and thread pool concepts behind for enabling concurrent 
 * writes to file.
 */
public class FileIOQueueProcessor extends 
ConcurrentQueueProcessor<FileFieldsProcessor> implements Flushable,Closeable{
	private volatile boolean isFileOpened=false;//No I18N
	private Writer out=null;
	/**
	 * Counts records in the current file. It is reset to 0 only at rotation, and every change
	 * happens under the lock.
	 */
	private AtomicInteger overHeadLimit=new AtomicInteger();
	private String file=null;
	private File processingFile=null;
	private QueueProcessorParams processorParams=null;
	/**
	 * Gains one entry per opened file, rotations included, and is handed to the callback as the
	 * same list each time.
	 */
	private List<File> processedFiles=new ArrayList<File>();

	private static final Logger LOGGER=Logger
			.getLogger(FileIOQueueProcessor.class.getName());

	/**
	 * Creating FileIOQueueProcessor with passed parameters.
	 * @param queue
	 * @param file
	 * @param params
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	public FileIOQueueProcessor(ConcurrentQueue<FileFieldsProcessor> queue,
			String file,QueueProcessorParams params) throws 
			IllegalArgumentException, IOException {
		super(queue, FileIOQueueProcessor.class.getName());		
		if(!justify(file,params)){
			throw new IllegalArgumentException("Invalid parameters");
		}
		this.file=file;
		processorParams=params;
		// The flag starts false, so the first file is opened here, and any IOException fails
		// construction.
		if(!isFileOpened){
			initTempFile();
		}
	}

	/*
	 * return false if any parametrs are not satisfied
	 */
	private boolean justify(String file,QueueProcessorParams params2){
		boolean result=true;
		
		if( (file==null)|| (params2==null)){
			result=false;
		}
		return result;
	}

	/*
	 * Init temp file for appending the data.
	 */
	private void initTempFile() throws IOException{
		// Stays true until the whole writer chain is built, so on failure the finally block closes
		// whatever part was opened.
		boolean errorFlag=true;
		this.processingFile=new File
		(FileHandler.getTempFilePath(this.file));
		//To create the new file when it first demand occurs.
		if(this.processingFile.exists()==false){
			this.processingFile.createNewFile();
		}

		OutputStreamWriter oStreamWriter=null;
		FileOutputStream fStream=null;
		try{
			// Opened with append false, so an existing file is truncated rather than extended.
			fStream=new FileOutputStream(processingFile,false); 
			oStreamWriter=new OutputStreamWriter(fStream,processorParams.
					getFileEncoding());
			out=new BufferedWriter(oStreamWriter,processorParams.getBufferSize());
			errorFlag=false;
		}catch(IOException exp){
			throw exp;
		}finally{
			if(errorFlag){
				IOUtil.closeIOStream(null, fStream);
				IOUtil.closeReaderWriter(null,oStreamWriter);
				IOUtil.closeReaderWriter(null, out);
			}
		}
		// Recorded only after the writer opened successfully.
		processedFiles.add(processingFile);
		isFileOpened=true;
	}

	@Override
	public void process(FileFieldsProcessor data) throws Exception {
		// Failures are logged at fine level and swallowed, so the record is dropped but the
		// processor keeps taking records.
		try{
			callSingleWrite(data);
		}catch(Exception exp){
			LOGGER.fine("Unable to Process request , Details \n" + 
					"DataSource : " + data+ "  Exception  : "+exp.getMessage
					());
		}
	}

	/*
	 * Single write call to file handler.
	 */
	private void callSingleWrite(FileFieldsProcessor fileFieldsProcessor)
			throws Exception{
		// Text is built before taking the lock, which keeps formatting work out of the critical
		// section.
		CharSequence charSeq=fileFieldsProcessor.process();
		this.lock.lock();
		try{
			// Rotation is checked before writing. With limit 1000, records 1 to 1000 fill the
			// first file, and record 1001 triggers rotation and becomes record 1 of the next file.
			checkFileOverHeadLimit();
			// The delimiter goes between records, so a file neither starts nor ends with one.
			if(overHeadLimit.get()!=0){
				out.append(fileFieldsProcessor.getLineDelimiter());
			}
			out.append(charSeq);
			overHeadLimit.incrementAndGet();
		}finally{
			this.lock.unlock();
		}
	}

	/*
	 * Overhead limit check
	 */
	private void checkFileOverHeadLimit() throws IOException{
		// With rotation off, everything goes to one file and the counter is never reset.
		if(processorParams.isFilerotationNeeded()){
			int completedEntries=overHeadLimit.get();
			if(processorParams.getFileOverHeadLimit() <= completedEntries){
				LOGGER.info("File OverHeadLimit Reached : "+overHeadLimit.get() 
						+ 
						"  File : "+file);
				handleOverHeadStack(false);
				overHeadLimit.set(0);
			}
		}
	}

	/*
	 * Handling overhead stack refresh.
	 */
	private void handleOverHeadStack(boolean nextFileNeeded)throws IOException{
		// Closed first so the callback sees a fully flushed file.
		closeFileWriter();

		CommonCallBack callBack=processorParams.getFileProcessorCallBack();
		if(callBack!=null){
			// The same arguments object is reused, and its keys are overwritten on each call.
			CallBackArguments args= processorParams.
					getFileProcessorCallBackArgs();
			args.put(FileWriterConstants.CURRENT_FILEPATH, 
					processingFile.getAbsolutePath());
			args.put(FileWriterConstants.ALL_PROCESSED_FILES, processedFiles);
			// True only when called from close.
			args.put(FileWriterConstants.ISFINALCALL, nextFileNeeded?Boolean
					.TRUE:Boolean.FALSE);
			callBack.callBack(args);
		}
		if(!nextFileNeeded){
			initTempFile();
		}
	}


	@Override
	public void flush() {
		// The writer is not flushed here; this only asks the base processor to stop once its queue
		// is empty.
		LOGGER.info("closeProcessorInterrupt raised going to stop processors " + 
				"ifQueue Empty");
		//Close Processor.
		super.stopIfQueueIsEmpty();
	}

	@Override
	public void close() throws IOException {
		handleOverHeadStack(true);
	}

	private void closeFileWriter(){
		// Flush and close are attempted separately, so a failed flush still lets close run.
		isFileOpened=false;
		try{
			out.flush();
		}catch(Exception exp){
			LOGGER.info(BaseStatusCode.getBaseStatusCode(CommonErrorCodes.IO_OPERATION_FAILED).toString());
		}
		try{
			out.close();
		}catch(Exception exp){
			LOGGER.info(BaseStatusCode.getBaseStatusCode(CommonErrorCodes.IO_OPERATION_FAILED).toString());
		}
	}

	public long getBufferSize() {
		return processorParams.getBufferSize();
	}

	public QueueProcessorParams getProcessorParams() {
		return processorParams;
	} 

}
