/*
 * Callback that forwards each written file's path into a shared queue, so a consumer on the other
 * end can process files as they are produced.
 */
package com.calvodex.itsf.common.discovery;

import com.calvodex.itsf.common.callback.CallBackArguments;
import com.calvodex.itsf.common.callback.CommonCallBack;
import com.calvodex.itsf.common.executors.queue.CommonQueue;
import com.calvodex.itsf.common.io.file.writer.FileWriterConstants;

import java.util.logging.Logger;

public class DiscoveryFileProcessorCallBack  implements CommonCallBack
{
	private static final Logger LOGGER = Logger.getLogger(DiscoveryFileProcessorCallBack.class.getName());
	private CommonQueue<String> queue = null;
	public DiscoveryFileProcessorCallBack(CommonQueue<String> queue) 
	{
		this.queue = queue;
	}
	@Override
	public void callBack(CallBackArguments args) 
	{
		String filePath = (String)args.get(FileWriterConstants.CURRENT_FILEPATH);
		// Arguments without a current file path are ignored.
		if(filePath != null)
		{
			try 
			{
				queue.put(filePath);
			} catch (Exception exp) 
			{
				// A failed put is logged and swallowed, so that file path is dropped rather than
				// failing the caller.
				LOGGER.info("Exception while processing the queue : "+exp.getMessage());
			}
		}
	}

}
