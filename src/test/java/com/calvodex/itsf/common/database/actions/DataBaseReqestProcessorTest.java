/*
 * Checks that initializeWindowsAttributes fills DiscoveryParameters for the windows_containers
 * category: the source attributes in priority order, a comma-joined column order that matches them
 * position by position, and the details of each attribute.
 */
package com.calvodex.itsf.common.database.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.discovery.DiscoveryParameters;
import com.calvodex.itsf.common.discovery.windows.WindowsAttributes;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class DataBaseReqestProcessorTest
{
	@Test
	void attributesOfACategoryComeJoinedInPriorityOrder() throws Exception
	{
		StartedProgram.start();
		DiscoveryParameters parameters = new DiscoveryParameters();
		// DOMAIN_ID 42 given in the JSON becomes the default value "42" of the fifth attribute,
		// domainId.
		DataBaseReqestProcessor.initializeWindowsAttributes("windows_containers", new JSONObject().put("DOMAIN_ID", 42L), parameters);
		assertEquals(List.of("name", "distinguishedName", "objectRootDN", "objectRootDNHash", "domainId"), parameters.getAttriubuteList());
		assertEquals("NAME,DISTINGUISHEDNAME,OBJECTROOT_DN,OBJECTROOT_DN_HASHCODE,DOMAIN_ID", parameters.getColumnOrder());
		List<WindowsAttributes> details = parameters.getAttriubuteDetails();
		assertEquals("name", details.get(0).getSourceAttribute());
		// The third detail, for the OBJECTROOT_DN column, takes its source from distinguishedName
		// and carries transformer id 104, so its source differs from its name objectRootDN in the
		// attribute list.
		assertEquals("distinguishedName", details.get(2).getSourceAttribute());
		assertEquals(104L, details.get(2).getTransFormerID());
		assertEquals("42", details.get(4).getFieldDefaultValue());
	}
}
