/*
 * Checks that findNetworkNodeInfo creates a node record on the first lookup, then returns the same
 * record on later lookups while counting hits. getNetworkNodeInfo is checked to filter by
 * workgroup. The created ELANetworkNodeInfo row is deleted at the end.
 */
package com.calvodex.itsf.common.network.node.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.Row;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.util.ITSFDBUtil;


import org.junit.jupiter.api.Test;

class NodeCacheHandlerTest
{
	@Test
	void nodeOfAWorkgroupIsFoundAgainButNotInAnotherWorkgroup() throws Exception
	{
		StartedProgram.start();
		String name = "node-" + StartedProgram.unique();
		// A nanoTime value is used as the workgroup id, so it is unlikely to match an existing
		// workgroup.
		long workgroupID = System.nanoTime();
		NetworkNodeInfo info = new NetworkNodeInfo();
		info.setName(name);
		info.setWorkgroupID(workgroupID);
		NetworkNodeInfo created = NodeCacheHandler.findNetworkNodeInfo(info);
		assertTrue(created.isNewRecord());
		NetworkNodeInfo again = NodeCacheHandler.findNetworkNodeInfo(info);
		assertEquals(created.getSerialID(), again.getSerialID());
		// Two lookups of the same info give a hit count of 2.
		assertEquals(2L, again.getRefHitCount());

		// One workgroup id above the real one finds nothing. The call below, which passes no
		// workgroup, finds the record by name.
		assertNull(NodeCacheHandler.getNetworkNodeInfo(null, workgroupID + 1, name));
		assertEquals(created.getSerialID(), NodeCacheHandler.getNetworkNodeInfo(1L, null, name).getSerialID());
		Row row = new Row("ELANetworkNodeInfo");
		row.set("NODE_INFO_ID", created.getSerialID());
		// The row is removed by key alone, using the serial id of the created record.
		ITSFDBUtil.deleteRow(row);
	}
}
