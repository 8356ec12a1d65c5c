/*
 * Adds a syslog listener port, disables it and deletes it. After each step it checks that the
 * default collector's sync data holds the matching ADD, UPDATE or DELETE for that port. A fresh
 * marker is taken before each step because the lookup returns the first matching change after the
 * marker.
 */
package com.calvodex.itsf.common.logcollection.logcollector.sync.port;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.config.ports.ManageSyslogListenerPort;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logcollector.sync.base.LCBaseSyncHandler;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class LCPortSyncHandlerTest
{
	/**
	 * The first change of the port in the collector's sync data from the marker on, once the
	 * processor has stored it.
	 */
	private static JSONObject pull(Long collectorId, Long markerId, Long portId) throws Exception
	{
		// Retries for about 5 seconds, since the change is stored by a separate processor.
		for (int tries = 0; tries < 50; tries++)
		{
			JSONArray changes = LCPortSyncHandler.getInstance().collectSyncData(collectorId, markerId);
			for (int index = 0; index < changes.length(); index++)
			{
				JSONObject change = changes.getJSONObject(index);
				JSONObject value = change.getJSONObject("VALUE");
				// A change matches when its target is SYSLOGPORT and it carries the port id,
				// either as PORT_ID or as the ID of the first SYSLOGPORT entry. optLong yields 0
				// when PORT_ID is absent.
				if ("SYSLOGPORT".equals(change.getString("TARGET")) && (portId.equals(value.optLong("PORT_ID"))
						|| value.has("SYSLOGPORT") && !value.getJSONArray("SYSLOGPORT").isEmpty() && portId.equals(value.getJSONArray("SYSLOGPORT").getJSONObject(0).getLong("ID"))))
				{
					return change;
				}
			}
			Thread.sleep(100);
		}
		// A null result makes the caller's getString throw, which fails the test.
		return null;
	}

	@Test
	void addedChangedAndRemovedPortsReachTheCollector() throws Exception
	{
		StartedProgram.start();
		int port;
		// Binding to port 0 and closing the socket gives a port that was free a moment ago.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		Long collector = LCCommonDataProvider.getDefaultnativeCollectorID();
		// The marker is read before the add, so the ADD change comes after it.
		Long marker = LCBaseSyncHandler.getLatestMarkerId(null);
		JSONObject request = new JSONObject().put("PORT", port).put("PROTOCOL", "TLS");
		assertTrue(ManageSyslogListenerPort.checkAndAddSyslogListenerPort(request));
		// The new port's id is read back from its table by port number, and that id is what the
		// sync changes carry.
		Long id = (Long) DataAccess.get("SysLogListenerPorts", new Criteria(Column.getColumn("SysLogListenerPorts", "PORT"), port, QueryConstants.EQUAL))
				.getFirstValue("SysLogListenerPorts", "ID");
		JSONObject ids = new JSONObject().put("ID", new JSONArray().put(id));
		boolean enabledRemoved;
		try
		{
			JSONObject added = pull(collector, marker, id);
			assertEquals("ADD", added.getString("OPERATION"));
			assertEquals(port, added.getJSONObject("VALUE").getJSONArray("SYSLOGPORT").getJSONObject(0).getInt("PORT"));
			// Adding the same port again is refused with the original status code 7957.
			assertEquals(7957, assertThrows(BaseStatusCode.class, () -> ManageSyslogListenerPort.checkAndAddSyslogListenerPort(request)).getOrgStatusCode());

			// Without a new marker, the lookup would find the earlier ADD again instead of the
			// UPDATE.
			marker = LCBaseSyncHandler.getLatestMarkerId(null);
			assertTrue(ManageSyslogListenerPort.setSyslogListenerPortStatus(ids, false));
			JSONObject changed = pull(collector, marker, id);
			assertEquals("UPDATE", changed.getString("OPERATION"));
			assertFalse(changed.getJSONObject("VALUE").getJSONArray("SYSLOGPORT").getJSONObject(0).getBoolean("ENABLED"));
			marker = LCBaseSyncHandler.getLatestMarkerId(null);
		}
		finally
		{
			// The delete runs in finally so the port is removed even when an assertion above
			// fails.
			enabledRemoved = ManageSyslogListenerPort.deleteSyslogListenerPort(ids);
		}
		// only a disabled port was removed
		assertFalse(enabledRemoved);
		// The DELETE change must follow the marker taken after the disable.
		assertEquals("DELETE", pull(collector, marker, id).getString("OPERATION"));
	}
}
