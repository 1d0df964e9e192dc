/*
 * Relays UDP datagrams between remote senders and one internal host through a single socket bound
 * to the external port. Datagrams from any address other than the internal address count as
 * received traffic and go to the internal port, and their sender becomes the reply target.
 * Datagrams from the internal address count as transmitted traffic and go to the most recent
 * remote sender. The loop runs until closeSocket sets the stop flag and closes the socket.
 */
package com.dranomex.weblogger.bridge;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UDPBridgeDaemon extends Thread {
	private static final Logger logger = LoggerFactory
			.getLogger(UDPBridgeDaemon.class);
	private boolean stopped = false;
	private DatagramSocket serverSocket;
	private int internalSocket;
	private int externalSocket;
	private String internalAddress;
	/**
	 * Only the latest remote sender is kept, so with several remotes every reply from the internal
	 * host goes to whoever sent last.
	 */
	private InetAddress remoteAddress;
	private int remotePort;
	private boolean packetFromRemote;
	private long bridgeId;
	private BridgeTrafficAppender trafficAppender;

	public UDPBridgeDaemon(long bridgeId, int internalSocket, int externalSocket, String internalAddress) throws SocketException {
		trafficAppender = WebLoggerRegistry.get(BridgesTrafficMonitor.class).getBridgeTrafficAppender(bridgeId);

		this.internalSocket = internalSocket;
		this.internalAddress = internalAddress;
		this.externalSocket = externalSocket;
			serverSocket = new DatagramSocket(this.externalSocket);
			serverSocket.setReceiveBufferSize(8192);
			serverSocket.setSendBufferSize(8192);
			serverSocket.setReuseAddress(true);
			this.bridgeId = bridgeId;
	}
	
	public long getBridgeId() {
		return this.bridgeId;
	}
	
	public int getOccupiedSocket() {
		return this.externalSocket;
	}
	
	public void closeSocket() throws IOException {
		stopped = true;
		if (serverSocket != null) {
			serverSocket.close();
		}
	}

	@Override
	public void run() {
		try {
			while (!stopped) {
			    try {	      
			      // A datagram longer than 8192 bytes is cut to the buffer length by receive, and
			      // that shortened length is what gets counted and forwarded.
			      byte[] receiveData = new byte[8192];
			      
			      DatagramPacket receivedPacket = new DatagramPacket(receiveData, receiveData.length);
			      
			      serverSocket.receive(receivedPacket);						
			      if (!receivedPacket.getAddress().getHostAddress().equals(internalAddress)) {
			    	  trafficAppender.appendRxTraffic(receivedPacket.getLength());
			    	  remoteAddress = receivedPacket.getAddress();
			    	  remotePort = receivedPacket.getPort();
			    	  packetFromRemote = true;
			      } else {
			    	  trafficAppender.appendTxTraffic(receivedPacket.getLength());
			    	  packetFromRemote = false;
			      }
			    		
			      // The address and port are replaced: datagrams from a remote go to the internal
			      // port, datagrams from the internal host go to the last remote sender.
			      if (!packetFromRemote && remoteAddress == null) {
			    	  // Traffic from the internal host has already been counted when it is dropped
			    	  // here because no remote has sent anything yet.
			    	  continue;
			      }
			      receivedPacket.setAddress(packetFromRemote ? InetAddress.getByName(internalAddress) : remoteAddress);
			      receivedPacket.setPort(packetFromRemote ? internalSocket : remotePort);
			  
			      serverSocket.send(receivedPacket);			
			    } 
			    catch (IOException ex) {
			    	// Errors for one datagram, including the failure caused when closeSocket
			    	// closes the socket, are logged and the loop then rechecks the stop flag.
			    	logger.error(ex.getMessage());
			    }	
			  }
		} catch (Exception e) {
			logger.warn("Bridge on server port " + internalSocket + " is interrupted");
		}
	}
}
