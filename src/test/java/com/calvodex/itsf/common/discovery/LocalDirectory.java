package com.calvodex.itsf.common.discovery;

import com.calvodex.itsf.StartedProgram;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldif.LDIFReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * A directory server on a free loopback port holding one small Windows domain (corp-domain.ldif)
 * whose names all carry a suffix of their own ("corp" becomes e.g. "corp4242x1a2b3c"), so that tests
 * and runs never meet in the database.
 */
public final class LocalDirectory
{
	/** corp + suffix, the start of every name in the domain. */
	public final String prefix;
	/** The domain's DNS name. */
	public final String domain;
	/** The domain controller setting that leads to this directory: host:port. */
	public final String controller;

	public LocalDirectory() throws Exception
	{
		prefix = "corp" + StartedProgram.unique();
		domain = prefix + ".local";
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=" + prefix + ",dc=local");
		// No schema, so the server takes the Windows domain's object classes and attributes in the
		// LDIF without definitions for them.
		config.setSchema(null);
		// Port 0 lets the system choose a free port, bound to loopback only, so several
		// directories can run at once.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		try (InputStream in = LocalDirectory.class.getResourceAsStream("/corp-domain.ldif"))
		{
			// Every "corp" in the file is replaced, including the base DN, so the entries fall
			// under dc=<prefix>,dc=local as configured above.
			String ldif = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("corp", prefix);
			// true clears the directory before the import.
			server.importFromLDIF(true, new LDIFReader(new ByteArrayInputStream(ldif.getBytes(StandardCharsets.UTF_8))));
		}
		server.startListening();
		// With port 0 the real port is known only after listening has started.
		controller = "127.0.0.1:" + server.getListenPort();
	}
}
