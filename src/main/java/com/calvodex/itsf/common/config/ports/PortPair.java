package com.calvodex.itsf.common.config.ports;

/**
 * A syslog listener port and the protocol it listens on, as handed out by
 * ManageSyslogListenerPort.getDefaultPortPair.
 */
public class PortPair
{
	private final int port;
	private final String protocol;

	/**
	 * Neither value is checked here; any port number and protocol string is kept as given.
	 */
	public PortPair(int port, String protocol)
	{
		this.port = port;
		this.protocol = protocol;
	}

	public int getPort()
	{
		return port;
	}

	public String getProtocol()
	{
		return protocol;
	}
}
