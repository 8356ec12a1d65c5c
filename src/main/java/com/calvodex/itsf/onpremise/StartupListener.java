package com.calvodex.itsf.onpremise;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.quicksync.LCQuickSyncHandler;
import com.zoho.za.dae.elastic.Node;

import java.io.File;
import java.sql.Connection;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Does at start what the rest of the program expects to have been done when it runs:
 * -- the system property server.home names the program's home folder
 * -- the database holds its schema and seed rows (created by the persistence layer on an empty database)
 * -- the log index node is up
 * -- the log collector update processor thread and the quick sync scheduler run
 */
public class StartupListener implements ServletContextListener
{
	@Override
	public void contextInitialized(ServletContextEvent event)
	{
		// server.home is set first and made absolute because later code resolves paths against it.
		// The default "." is the working folder.
		System.setProperty("server.home", new File(ObjectFactory.getServiceProperty("server.home", ".")).getAbsolutePath());
		// Opening a connection brings up the database before anything else uses it;
		// try-with-resources closes it right away.
		try (Connection connection = RelationalAPI.getInstance().getConnection())
		{
			Node.getClient();
			LCUpdateHandler.startLCUpdatetask();
			// Loading the class runs its static initialiser, which starts the quick sync
			// scheduler.
			Class.forName(LCQuickSyncHandler.class.getName());
		}
		catch (Exception e)
		{
			// Any failure stops the web application from starting, so it never runs half set up.
			throw new IllegalStateException("The program could not start", e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event)
	{
	}
}
