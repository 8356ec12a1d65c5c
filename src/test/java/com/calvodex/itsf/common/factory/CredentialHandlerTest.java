/*
 * Checks against the started program that the factory's credential handler stores a host
 * credential and reads it back. The user name comes back trimmed, and the password stays encrypted
 * unless the read is told otherwise. A deleted entry leaves no user name behind.
 */
package com.calvodex.itsf.common.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.credential.BaseCredentialHandler;
import com.calvodex.itsf.common.credential.HostCredential;
import com.calvodex.itsf.common.credential.HostCredentialHandler;


import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class CredentialHandlerTest
{
	@Test
	void hostCredentialIsStoredEncryptedAndReadBack() throws Exception
	{
		StartedProgram.start();
		BaseCredentialHandler handler = CredentialHandler.getCredentialHandler();
		assertInstanceOf(HostCredentialHandler.class, handler);
		String user = "user" + StartedProgram.unique();
		// Both values are padded with spaces: the user name must come back trimmed, while the
		// password must keep its padding.
		HostCredential credential = (HostCredential) handler.getCustomCredential(new JSONObject()
				.put("USERNAME", " " + user + " ").put("PASSWORD", " secret ").put("DOMAIN_NAME", "example.test"));
		handler.createNewCredentialEntry(credential, false);
		Long id = credential.getCredentialID();
		HostCredential stored = HostCredentialHandler.getELACredential(id);
		assertEquals(user, stored.getUserName());
		assertNotEquals(" secret ", stored.getPassword());
		// With false as the second argument, the read yields the password exactly as given, spaces
		// included.
		assertEquals(" secret ", HostCredentialHandler.getELACredential(id, false).getPassword());
		HostCredentialHandler.deleteCredential(new Long[] { id });
		// Reading a deleted id still returns an object, but one with no user name.
		assertNull(HostCredentialHandler.getELACredential(id).getUserName());
	}
}
