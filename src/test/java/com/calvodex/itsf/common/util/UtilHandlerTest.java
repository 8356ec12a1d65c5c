/*
 * Checks what UtilHandler answers once the program is started: the default admin user id, an
 * absolute temp path ending in a separator, getLinAgentVersion, and the localhost address.
 */
package com.calvodex.itsf.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.itsf.StartedProgram;

import java.io.File;

import org.junit.jupiter.api.Test;

class UtilHandlerTest
{
	@Test
	void answersThroughTheRegisteredUtil() throws Exception
	{
		StartedProgram.start();
		assertEquals(1L, UtilHandler.getDefaultAdminUserID());
		String temp = UtilHandler.getTempFilePath();
		assertTrue(new File(temp).isAbsolute() && temp.endsWith(File.separator), temp);
		assertEquals("12000", UtilHandler.getLinAgentVersion());
		assertEquals("127.0.0.1", UtilHandler.getInetAddress("localhost").getHostAddress());
	}
}
