/*
 * Calls APIUtils directly inside the started program to store an SNMP v2c credential whose request
 * map has no DESCRIPTION entry, then reads it back expecting an empty string as its description,
 * and deletes it by name.
 */
package com.calvodex.itsf.common.api.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.itsf.StartedProgram;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class APIUtilsTest
{
	@Test
	void anSnmpCredentialWithoutDescriptionIsStoredWithAnEmptyOne() throws Exception
	{
		// The program is started first so that the direct APIUtils calls run inside it rather than
		// in a bare test class loader.
		StartedProgram.start();
		String name = "snmp" + StartedProgram.unique();
		Map<String, String[]> request = new HashMap<>();
		request.put("CREDENTIAL_NAME", new String[] { name });
		request.put("CREDENTIAL_TYPE", new String[] { "v2c" });
		request.put("PASSWORD", new String[] { "public" });
		request.put("SNMP_PORT", new String[] { "161" });
		assertTrue(APIUtils.insertRow(request));
		assertEquals("", new JSONObject(APIUtils.getCredentials(request)).get("DESCRIPTION"));
		APIUtils.deleteRows(new String[] { name });
	}
}
