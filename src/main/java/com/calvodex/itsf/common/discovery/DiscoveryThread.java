/*
 * Runs one discovery on its own thread and logs how long it took. Status tracking through the
 * parameters' status holder happens only when a domain or workgroup ID is set. Otherwise, for
 * example when only a device ID is set, the thread just calls startDiscovery.
 */
package com.calvodex.itsf.common.discovery;

import java.util.logging.Logger;

class DiscoveryThread extends Thread
{
	private Discovery instance = null;
	private DiscoveryParameters traceAction = null;
	private static final Logger LOGGER = Logger.getLogger(DiscoveryThread.class.getName());

	DiscoveryThread(Discovery instance, DiscoveryParameters traceAction)
	{
		this.instance = instance;
		this.traceAction = traceAction;
	}

	@Override
	public void run()
	{
		long time = System.currentTimeMillis();
		try
		{
			if(traceAction != null && (traceAction.getDomainID() != null || traceAction.getWorkGroupID() != null))
			{	
				// The holder must be built and committed as in progress before discovery starts,
				// so the stored status shows the run while it is underway.
				traceAction.initDiscoveryStatusHolder();
				traceAction.getStatusHolder().commitStatus();
				try
				{
					instance.startDiscovery();
				}
				finally
				{
					// Runs in finally so that the status is marked finished even when
					// startDiscovery throws. The exception then reaches the outer catch.
					traceAction.getStatusHolder().finalizeStatus();	
				}
					
			}
			else
			{
				instance.startDiscovery();
			}
		}
		catch(Exception exp)
		{
			// Exceptions are logged at info level with only their message and are not rethrown.
			// The elapsed milliseconds are logged whether or not discovery succeeded.
			LOGGER.info("Exception while starting device dicovery : "+exp.getMessage());
		}
		LOGGER.info("Total Time taken for Discovery : " + (System.currentTimeMillis()-time));
	}
}
