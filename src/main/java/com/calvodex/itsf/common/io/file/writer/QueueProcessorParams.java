package com.calvodex.itsf.common.io.file.writer;

import com.calvodex.itsf.common.callback.CallBackArguments;
import com.calvodex.itsf.common.callback.CommonCallBack;
import com.calvodex.itsf.common.executors.processor.MaxProcessorInfo;

/**
 * This class holds the parameters for file operations.
 */
//CallBackArguments will have the following information for default FileIO
//Write process.
//1. CurrentFileProcessing ---> the file in which the file writer currently 
//working on.
//2. RotatedFiles ----|---> files that were rotated as per the over head limit. 
//

public class QueueProcessorParams {
	private CommonCallBack callBackInstance=null;
	private CallBackArguments callBackArgs=null;
	/**
	 * Default encoding used when none is set; passed as the charset name of the
	 * OutputStreamWriter.
	 */
	private String fileEncoding="utf8"; 
	/**
	 * Number of pool processors created for one writer.
	 */
	private int maxProcessor=MaxProcessorInfo.
			getWindows_discovery_fileio_dynamic();
	private boolean isFilerotationNeeded=true;
	/**
	 * Entries per file before rotation; applies only while rotation is needed.
	 */
	private int fileOverHeadLimit=1000;
	private CommonCallBack fileProcessorCallBack=null;
	/**
	 * This one instance is updated with the rotation keys on each rotation and handed to the
	 * callback.
	 */
	private CallBackArguments fileProcessorCallBackArgs=new 
			CallBackArguments();
	//Default buffer size is 256K
	private int bufferSize=256*1024;//No I18N 

	/**
	 * Gets the call back instance after processing complete.
	 * @return
	 */
	public CommonCallBack getCallBackInstance() {
		return callBackInstance;
	}

	/**
	 * Sets the call back class after the queue proccessor complete its 
	 * processing and all instances closed .
	 * @param callBackInstance
	 */
	public void setCallBackInstance(CommonCallBack callBackInstance) {
		this.callBackInstance = callBackInstance;
	}

	/**
	 * Gets call back arguments
	 * @return
	 */
	public CallBackArguments getCallBackArgs() {
		return callBackArgs;
	}

	/**
	 * Sets call back arguments.
	 * @param callBackArgs
	 */
	public void setCallBackArgs(CallBackArguments callBackArgs) {
		this.callBackArgs = callBackArgs;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(int bufferSize) {
		// The buffer size only grows; a value at or below the current size, 256K by default, is
		// ignored.
		if(bufferSize>this.bufferSize){
			this.bufferSize = bufferSize;
		}
	}

	/**
	 * Gets the file encoding used by the file writer.
	 * @return String
	 */
	public String getFileEncoding() {
		return fileEncoding;
	}

	/**
	 * Sets the file encoding as per the custom.
	 * @param fileEncoding
	 */
	public void setFileEncoding(String fileEncoding) {
		this.fileEncoding = fileEncoding;
	}

	/**
	 * gets the max concurrent processors which we can use for amundsen
	 * scenario of writing manyfiles but or from various sources.
	 * @return int
	 */
	public int getMaxProcessor() {
		return maxProcessor;
	}

	/**
	 * Gets the filerotation limit after which it will cut off the current 
	 * writer and start with another one. Old file will be flushed out.
	 * @return
	 */
	public int getFileOverHeadLimit() {
		return fileOverHeadLimit;
	}

	/**
	 * Sets the custom limit for rotation process.
	 * @param fileOverHeadLimit
	 */
	public void setFileOverHeadLimit(int fileOverHeadLimit) {
		// Not checked; zero or a negative value makes every write after the first rotate the file.
		this.fileOverHeadLimit = fileOverHeadLimit;
	}

	/**
	 * Gets process call back after rotation.
	 * @return
	 */
	public CommonCallBack getFileProcessorCallBack() {
		return fileProcessorCallBack;
	}

	/**
	 * This class will be invoked after file rotation is complete.
	 * Its a great use for the consumers to consume the file data.
	 * @param fileProcessorCallBack
	 */
	public void setFileProcessorCallBack(CommonCallBack fileProcessorCallBack) 
	{
		this.fileProcessorCallBack =fileProcessorCallBack;
	}

	/**
	 * Gets the fileprocessor callback arguments
	 * @return
	 */
	public CallBackArguments getFileProcessorCallBackArgs() {
		return fileProcessorCallBackArgs;
	}

	/**
	 * Set the file processor callback arguments.
	 * @param fileProcessorCallBackArgs
	 */
	public void setFileProcessorCallBackArgs(CallBackArguments 
			fileProcessorCallBackArgs) {
		this.fileProcessorCallBackArgs = fileProcessorCallBackArgs;
	}

	/**
	 * returns true if overhead limit is set for the file writer.
	 * @return
	 */
	public boolean isFilerotationNeeded() {
		return isFilerotationNeeded;
	}

	/**
	 * Sets whether file rotation is needed
	 * @param isFilerotationNeeded
	 */
	public void setFilerotationNeeded(boolean isFilerotationNeeded) {
		this.isFilerotationNeeded = isFilerotationNeeded;
	}
}
