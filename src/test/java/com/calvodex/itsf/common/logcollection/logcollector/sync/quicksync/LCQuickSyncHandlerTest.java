/*
 * Registers a collector, gives it a device change, and listens to the quick sync handler's log to
 * see that the collector is picked up by the scheduled quick sync and that no failure is logged
 * for it.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.quicksync;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.itsf.common.logcollection.LogCollectorFixtures;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class LCQuickSyncHandlerTest
{
	@Test
	void collectorWithChangesIsQuickSyncedOnSchedule() throws Exception
	{
		Long collector = LogCollectorFixtures.register().getCollector_id();
		List<Object> synced = new CopyOnWriteArrayList<>();
		List<Object> failed = new CopyOnWriteArrayList<>();
		// The handler matches the raw message text and takes the collector id from the first log
		// parameter. The lists are copy-on-write because records may be published from the
		// scheduler's thread.
		Handler handler = new Handler()
		{
			@Override
			public void publish(LogRecord record)
			{
				if (record.getMessage().startsWith("Going to execute quick sync"))
				{
					synced.add(record.getParameters()[0]);
				}
				else if (record.getMessage().startsWith("Exception occurred while quick sync"))
				{
					failed.add(record.getParameters()[0]);
				}
			}

			@Override
			public void flush()
			{
			}

			@Override
			public void close()
			{
			}
		};
		LCQuickSyncHandler.LOGGER.addHandler(handler);
		try
		{
			LogCollectorFixtures.addDevice("Windows", collector);
			// the schedule runs every 30 seconds
			for (int tries = 0; tries < 400 && !synced.contains(collector); tries++)
			{
				Thread.sleep(100);
			}
			assertTrue(synced.contains(collector));
			// A short wait gives a failure record logged after the start message time to arrive.
			Thread.sleep(200);
			assertFalse(failed.contains(collector));
		}
		finally
		{
			// The handler is removed in finally so it does not stay attached to the shared logger.
			LCQuickSyncHandler.LOGGER.removeHandler(handler);
		}
	}
}
