/*
 * Checks that device changes queued for log collectors are stored per collector and returned from
 * a marker on. Adds reach only the collector their device was assigned to, and a queued update for
 * several devices reaches their collector. The changes are stored by a processor thread, so every
 * read is polled.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.itsf.common.logcollection.LogCollectorFixtures;
import com.calvodex.itsf.common.logcollection.logcollector.request.LCUpdateHandler;
import com.calvodex.itsf.common.logcollection.logcollector.sync.device.LCDeviceSyncHandler;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class LCUpdateProcessorTest
{
	/**
	 * The changes the collector pulls, once the processor thread has stored its device's change.
	 */
	static JSONObject pull(Long collectorId) throws Exception
	{
		// Polls from marker 0 for up to about 5 seconds until any change exists. After that it
		// reads the sync data anyway, so a timeout shows up as a failed assertion.
		for (int tries = 0; tries < 50 && LCDeviceSyncHandler.getInstance().collectSyncData(collectorId, 0L).isEmpty(); tries++)
		{
			Thread.sleep(100);
		}
		return LCUpdateProcessor.getSyncData(collectorId, 0L, true);
	}

	@Test
	void addedDevicesReachOnlyTheirOwnCollector() throws Exception
	{
		// Both collectors are registered the same way; only the category of the device added to
		// each one differs.
		Long windowsCollector = LogCollectorFixtures.register().getCollector_id();
		Long syslogCollector = LogCollectorFixtures.register().getCollector_id();
		Long windows = LogCollectorFixtures.addDevice("Windows", windowsCollector);
		Long unix = LogCollectorFixtures.addDevice("Unix", syslogCollector);

		JSONObject windowsSync = pull(windowsCollector);
		JSONArray changes = windowsSync.getJSONArray("DATA");
		// A new collector sees exactly one change: the ADD holding its device, keyed by the device
		// id as a string.
		assertEquals(1, changes.length());
		assertEquals("ADD", changes.getJSONObject(0).getString("OPERATION"));
		JSONObject devices = changes.getJSONObject(0).getJSONObject("VALUE").getJSONObject("DEVICE");
		assertTrue(devices.getJSONObject(windows.toString()).getJSONObject("CONFIGUREDCOLLECTIONS").has("WINDOWS"));

		devices = pull(syslogCollector).getJSONArray("DATA").getJSONObject(0).getJSONObject("VALUE").getJSONObject("DEVICE");
		assertTrue(devices.getJSONObject(unix.toString()).getJSONObject("CONFIGUREDCOLLECTIONS").has("SYSLOG"));
		// The Unix device is configured for SYSLOG, and the Windows device assigned to the other
		// collector does not appear here.
		assertFalse(devices.has(windows.toString()));

		// from the marker handed back there is nothing new
		assertTrue(LCUpdateProcessor.getSyncData(windowsCollector, windowsSync.getLong("MARKER_ID"), true).getJSONArray("DATA").isEmpty());
	}

	@Test
	void updatesQueuedForSeveralDevicesReachTheirCollector() throws Exception
	{
		Long collector = LogCollectorFixtures.register().getCollector_id();
		Long first = LogCollectorFixtures.addDevice("Windows", collector);
		Long second = LogCollectorFixtures.addDevice("Windows", collector);
		// The marker is taken after the adds, so reads from it return only the update below.
		long marker = pull(collector).getLong("MARKER_ID");

		LCUpdateHandler.handleUpdateRequest(new Long[] {first, second}, LCModifiedOperation.UPDATE, LCModifiedCategory.DEVICE);
		JSONObject updated = new JSONObject();
		// Each pass rereads from the same marker and merges the device ids it sees, because the
		// two updates may be stored at different times. The loop stops once both are seen or after
		// about 5 seconds.
		for (int tries = 0; tries < 50 && updated.length() < 2; tries++)
		{
			Thread.sleep(100);
			for (Object change : LCUpdateProcessor.getSyncData(collector, marker, true).getJSONArray("DATA"))
			{
				// Every change after the marker must be an UPDATE.
				assertEquals("UPDATE", ((JSONObject) change).getString("OPERATION"));
				((JSONObject) change).getJSONObject("VALUE").getJSONObject("DEVICE").keySet().forEach(id -> updated.put(id, true));
			}
		}
		// Set equality also rules out any other device appearing in the updates.
		assertEquals(Set.of(first.toString(), second.toString()), updated.keySet());
	}
}
