/*
 * Listens on the external TCP port and, for each accepted client, opens a connection to the
 * internal address and port, then hands both sockets and the bridge's traffic appender to a
 * BindingSocketThread. The accept loop runs until closeSocket sets the stop flag and closes the
 * server socket, which makes the blocked accept fail so the loop can exit.
 */
package com.dranomex.weblogger.bridge;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TCPBridgeDaemon extends Thread {
	private static final Logger logger = LoggerFactory
			.getLogger(TCPBridgeDaemon.class);
	private boolean stopped = false;
	private ServerSocket serverSocket;
	private int internalSocketPort;
	private int externalSocketPort;
	private String internalIpAddress;
	private long bridgeId;
	private BridgeTrafficAppender trafficAppender;

	/**
	 * Binding the server socket here means a port already in use fails construction with an
	 * IOException before the thread starts.
	 */
	public TCPBridgeDaemon(long bridgeId, int internalSocketPort, int externalSocketPort, String internalIpAddress) throws IOException {
		this.bridgeId = bridgeId;
		trafficAppender = WebLoggerRegistry.get(BridgesTrafficMonitor.class).getBridgeTrafficAppender(bridgeId);
		this.internalSocketPort = internalSocketPort;
		this.externalSocketPort = externalSocketPort;
		this.internalIpAddress = internalIpAddress;
			serverSocket = new ServerSocket(this.externalSocketPort);
	}
	
	public long getBridgeId() {
		return bridgeId;
	}
	
	public int getOccupiedSocket() {
		return externalSocketPort;
	}
	
	public void closeSocket() throws IOException {
		stopped = true;
		if (serverSocket != null) {
			serverSocket.close();
			logger.info("Stopping listening at port " + externalSocketPort);
		}
	}

	@Override
	public void run() {
		logger.info("Starting listening for incoming connection at port " + externalSocketPort);
		while (!stopped) {
			Socket externalClientSocket = null;
			Socket internalSocket = null;
			
			try {
				externalClientSocket = serverSocket.accept();
				logger.info("Incoming connection from " + externalClientSocket.getInetAddress().getHostAddress());
				// A new session begins only when no hosts are connected, so the session counters
				// keep growing while any client of this bridge is attached.
				if (!trafficAppender.thereAreConnectedHosts()) {
					trafficAppender.resetCurrentSession();
				}
				internalSocket = new Socket(internalIpAddress, internalSocketPort);
			} catch (Exception e) {
				// If the internal connection fails, the external client is closed and the loop
				// waits for the next client.
				logger.error(e.getMessage());
				if (externalClientSocket != null) {
					try {
						externalClientSocket.close();
					} catch (Exception e0) {
						logger.error(e0.getMessage());
					}
				}
			} 
			
			if ((internalSocket != null) && (externalClientSocket != null)) {
				(new BindingSocketThread(internalSocket,
						externalClientSocket, trafficAppender)).start();
			}
		}
	}
}
