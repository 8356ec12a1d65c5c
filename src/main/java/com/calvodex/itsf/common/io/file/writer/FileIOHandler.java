package com.calvodex.itsf.common.io.file.writer;

import java.io.IOException;

/**
 * It Creates the TempFileWriter for writing.
 */
public class FileIOHandler{

	/**
	 * default file encoding is UTF8, rotationreq is true,default filerotation 
	 * limit is 1000 entries , No call back notification for file availability.
	 * @param fileName
	 * @return TempFileWriter
	 * @throws IllegalArgumentException
	 * @throws IOException
	 * @throws IllegalAccessException
	 */
	public static TempFileWriter createFileWriter(
			String fileName) throws IllegalArgumentException, IOException, 
			IllegalAccessException {
		// The cast picks the encoding overload; a null encoding keeps the default one.
		return FileIOHandler.createFileWriter(fileName, (String)null);
	}

	/**
	 * file encoding same as passed parameters, rotationreq is true,default 
	 * filerotation limit is 1000 entries , No call back notification for file 
	 * availability.
	 * @param fileName
	 * @return TempFileWriter
	 * @throws IllegalArgumentException
	 * @throws IOException
	 * @throws IllegalAccessException
	 */
	public static TempFileWriter createFileWriter(String fileName,
			String fileEncoding)throws IllegalArgumentException, IOException, 
			IllegalAccessException {
		// Defaults: "utf8" encoding, rotation on, 1000 entries per file, 256K buffer, no rotation
		// callback.
		QueueProcessorParams params=new QueueProcessorParams();
		//A null encoding keeps the default one.
		if(fileEncoding!=null){
			params.setFileEncoding(fileEncoding);
		}
		return createFileWriter(fileName, params);
	}

	/**
	 * Creates the temp file writer based on the processorparams.
	 * @param fileName
	 * @param params
	 * @return TempFileWriter
	 * @throws IllegalArgumentException
	 * @throws IOException
	 * @throws IllegalAccessException
	 */
	public static TempFileWriter createFileWriter(String fileName,
			QueueProcessorParams params) throws IllegalArgumentException, 
			IOException, IllegalAccessException {
		// The queue processor opens the temp file in the constructor; start only adds the
		// processor to the pool.
		return new TempFileWriter(fileName, params).start();
	}
}
