/*
 * Checks that localhost resolves to a loopback address and an unresolvable name to null, that
 * getNameFromFQDN keeps the first label of a host name but leaves an IPv4 address whole, and that
 * checkAndRemoveLocalhost removes, in place, entries naming the local machine whether given by
 * name or by loopback address.
 */
package com.calvodex.itsf.common.network.dns.inet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.itsf.StartedProgram;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class InetAddressHandlerTest
{
	@Test
	void resolvesHostsAndTellsTheLocalMachine() throws Exception
	{
		StartedProgram.start();
		assertTrue(InetAddressHandler.getInetAddress("localhost").isLoopbackAddress());
		// The .invalid domain never resolves, so a null return here means resolution failed rather
		// than an exception being thrown.
		assertNull(InetAddressHandler.getInetAddress("no-such-host.invalid"));
		assertEquals("srv1", InetAddressHandler.getNameFromFQDN("srv1.corp.local"));
		assertEquals("10.0.0.1", InetAddressHandler.getNameFromFQDN("10.0.0.1"));
		ArrayList<String> names = new ArrayList<>(List.of("localhost", "srv1.corp.local", "127.0.0.1"));
		InetAddressHandler.checkAndRemoveLocalhost(names);
		assertEquals(List.of("srv1.corp.local"), names);
	}
}
