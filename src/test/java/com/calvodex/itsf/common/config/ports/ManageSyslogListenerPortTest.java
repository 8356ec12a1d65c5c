/*
 * Checks that adding a UDP syslog listener on port 65535 is refused with a thrown BaseStatusCode
 * that carries status 7955 and its message.
 */
package com.calvodex.itsf.common.config.ports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.StartedProgram;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ManageSyslogListenerPortTest
{
	@Test
	void portOutOfRangeIsRefusedWithItsMessage() throws Exception
	{
		StartedProgram.start();
		// The refusal comes as an exception, not a return value, so assertThrows captures it for
		// the code and message checks.
		BaseStatusCode refused = assertThrows(BaseStatusCode.class,
				() -> ManageSyslogListenerPort.checkAndAddSyslogListenerPort(new JSONObject().put("PORT", 65535).put("PROTOCOL", "UDP")));
		assertEquals(7955, refused.getStatusCode());
		assertEquals("The port number is not valid.", refused.getMessage());
	}
}
