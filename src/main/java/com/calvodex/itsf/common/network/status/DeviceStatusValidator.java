package com.calvodex.itsf.common.network.status;

import com.calvodex.itsf.common.network.dns.inet.InetAddressHandler;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class DeviceStatusValidator {
	 public static boolean checkPortstatus(int portNumber){
		 // Probes the local host name for an open port, so it returns true only when something is
		 // already listening there.
		 return checkPortstatus(InetAddressHandler.getLocalHost().getHostName(), portNumber, true);//No I18N
	 }
	 /*
	  * Method to check whether the given UDP port is used by other process or not..
	  */
	 public static boolean checkUDPPortStatus(int port) 
		{
			DatagramSocket datagramSocket = null;
			try
			{
				// Binding succeeds only when no other socket holds this UDP port, so a successful
				// bind means the port is free.
				datagramSocket = new DatagramSocket(port);
				// This is set after the bind has already happened, so it has no effect on the
				// check itself.
				datagramSocket.setReuseAddress(true);
				return true;
			}
			catch (IOException e)
			{
				return false;
			}
			finally
			{
				// The socket is closed in every case, so the check never keeps the port bound
				// after it returns.
				if(datagramSocket!=null){
					 datagramSocket.close();
				 }
			}
		}
	 
	 /**
	  * Returns true when a TCP server socket can bind the port, meaning no other process is
	  * listening on it.
	  */
	 public static boolean checkTCPPortStatus(int port)	{
			ServerSocket serverSocket=null;
			try{
				serverSocket = new ServerSocket(port);
				serverSocket.setReuseAddress(true);
				return true;
			}catch(IOException e){
				return false;
			}
			finally{
				// A failure to close is ignored, so the result depends only on whether the bind
				// succeeded.
				try{
					if(serverSocket!=null)
						serverSocket.close();
				}catch(IOException e){
				}
			}
	 }
	 
	 /**
	  * Utility Method to check whether a port is opened in specified host
	  * @param host Hostname
	  * @param port Port to check
	  * @param isOpen true to check whether port is open or false to check whether port is closed
	  * @return true if Operation is as per result (isOpen) or else returns false
	  */ 
	 public static boolean checkPortstatus(String host,int port, boolean isOpen){
			
			Socket socket = null;
			
			boolean portOpened=false;
			try {
				//Opening a socket in the target port on the server
				socket = new Socket(host, port);
				portOpened=true;
			} 
			catch (IOException e) {
				
				//port is closed
				portOpened=false;
			}
			finally {
				try {
					if(socket!=null)
						socket.close();
				} 
				catch (Exception e){
					e.printStackTrace();
				}
			   
			}
			
			// XNOR of the two flags: it returns true when the observed state matches isOpen. For
			// example, open with isOpen true gives true, and closed with isOpen false also gives
			// true.
			return !(portOpened^isOpen);	//portOpened(false) and isOpened(false) should return true
			
		}
	 
	 /**
	  * This variant bounds the connect wait by Timeout in milliseconds. A value of 0 means no
	  * limit, and a negative value makes the socket address call throw instead of returning false.
	  */
	 public static boolean checkPortstatus(InetAddress host,int port, boolean isOpen, int Timeout){
		 
		 		
			Socket socket = null;
			
			boolean portOpened=false;
			try {
				//Opening a socket in the target port on the server
				socket = new Socket( );
				// A timeout surfaces as an IOException, so it is reported as a closed port.
				socket.connect(new InetSocketAddress(host, port), Timeout);
				portOpened=true;
			} 
			catch (IOException e) {
				
				//port is closed
				portOpened=false;
			}
			finally {
				try {
					if(socket!=null)
						socket.close();
				} 
				catch (Exception e){
					e.printStackTrace();
				}
			   
			}
			
			return !(portOpened^isOpen);	//portOpened(false) and isOpened(false) should return true
			
		}
	 
}
