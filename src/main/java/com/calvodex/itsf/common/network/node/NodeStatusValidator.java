/*
 * Tests whether a TCP connection to a host and port can be opened, closing any socket it opened,
 * and reports whether that outcome equals the expected one passed in as flag.
 */
package com.calvodex.itsf.common.network.node;

import com.calvodex.itsf.common.network.dns.inet.InetAddressHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Class to check if particular machine status live status
 */
public class NodeStatusValidator {
	
	public static boolean checkPortstatus(int portNumber){
		return checkPortstatus(InetAddressHandler.getLocalHost().getHostName(), portNumber, true);
	}
	
	public static boolean checkPortstatus(String host,int portNumber,boolean flag){
		Socket socket=null;
		boolean status=false;
		try
		{
			socket=new Socket(host,portNumber);
			status=true;
		}catch(IOException io){
			status=false;
		}
		finally{
			try {
				if(socket!=null){
					socket.close();	
				}
			} catch (Exception e) {
			 e.printStackTrace();
			}
		}
		// True when the connect result equals flag: with flag false, a refused or failed
		// connection yields true.
		return !(status^flag);
	}

	public static boolean checkPortstatus(InetAddress address,int portNumber,boolean flag,int timeout){
		Socket socket=null;
		boolean status=false;
		try
		{
			socket=new Socket();
			// The timeout is in milliseconds, and zero waits without limit.
			socket.connect(new InetSocketAddress(address, portNumber), timeout);
			status=true;
		}catch(IOException io){
			status=false;
		}
		finally{
			try {
				if(socket!=null){
					socket.close();	
				}
            } catch (Exception e) {
                 e.printStackTrace();
            }
		}
		return !(status^flag);
	}
}
