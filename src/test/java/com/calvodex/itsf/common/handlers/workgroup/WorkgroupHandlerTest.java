/*
 * Walks a workgroup through its life against the started program: it is added without
 * authentication, updated with credentials, and refused for an unknown name. It can then be
 * deleted only after the network node placed in it has been removed.
 */
package com.calvodex.itsf.common.handlers.workgroup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.network.node.cache.NetworkNodeInfo;
import com.calvodex.itsf.common.network.node.cache.NodeCacheHandler;
import com.calvodex.itsf.common.util.ITSFDBUtil;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class WorkgroupHandlerTest
{
	@Test
	void workgroupIsAddedUpdatedAndDeletedOnceItHasNoNodes() throws Exception
	{
		StartedProgram.start();
		String name = "WG" + StartedProgram.unique();
		Properties details = new Properties();
		details.setProperty("WORKGROUP_NAME", name);
		// A newly added workgroup stores authentication as not required.
		assertTrue(WorkgroupHandler.checkAndADDWorkgroupDetails(details));
		Properties stored = WorkgroupHandler.getWorkGroupDetails(name);
		assertEquals("false", stored.getProperty("IS_AUTHENTICATION_REQUIRED"));

		stored.setProperty("IS_AUTHENTICATION_REQUIRED", "true");
		stored.setProperty("USERNAME", "operator");
		stored.setProperty("PASSWORD", "secret");
		// The details read back as properties are reused as the update request.
		WorkgroupHandler.updateWorkgroup(stored);
		JSONObject updated = WorkgroupHandler.getWorkgroupDetails(name);
		assertTrue(updated.getBoolean("IS_AUTHENTICATION_REQUIRED"));
		// The user name set under USERNAME is read back under USER_NAME.
		assertEquals("operator", updated.getString("USER_NAME"));
		// The same properties object from the add is reused under a name that was never stored, so
		// the update fails with 7430.
		details.setProperty("WORKGROUP_NAME", name + "-unknown");
		assertEquals(7430, assertThrows(BaseStatusCode.class, () -> WorkgroupHandler.updateWorkgroup(details)).getStatusCode());

		Long workgroupID = WorkgroupHandler.getWorkgroupID(name);
		NetworkNodeInfo node = new NetworkNodeInfo();
		node.setName(name + "-pc1");
		node.setWorkgroupID(workgroupID);
		Row nodeRow = new Row("ELANetworkNodeInfo");
		// After the lookup, a node with this name exists in the workgroup, as the 7941 refusal
		// below shows. The row is built only to delete that node afterwards.
		nodeRow.set("NODE_INFO_ID", NodeCacheHandler.findNetworkNodeInfo(node).getSerialID());
		assertEquals(7941, assertThrows(BaseStatusCode.class, () -> WorkgroupHandler.deleteWorkgroup(workgroupID)).getStatusCode());
		ITSFDBUtil.deleteRow(nodeRow);
		// With the node row gone, the delete succeeds, and any later lookup of the id fails with
		// 7940.
		WorkgroupHandler.deleteWorkgroup(workgroupID);
		assertEquals(7940, assertThrows(BaseStatusCode.class, () -> WorkgroupHandler.getWorkgroupDetails(workgroupID)).getStatusCode());
	}
}
