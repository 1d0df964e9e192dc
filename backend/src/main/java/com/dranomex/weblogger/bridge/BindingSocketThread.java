/*
 * Relays bytes both ways between an internal and an external socket until a side ends, reporting
 * counts to a shared BridgeTrafficAppender. The run method registers the external host, starts a
 * helper thread copying external to internal (rx) while itself copying internal to external (tx),
 * then closes both sockets and unregisters the host.
 */
package com.dranomex.weblogger.bridge;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Binds internal network connection and external network connection.
 *
 */

public class BindingSocketThread extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(BindingSocketThread.class);

	private Socket internalSocket;
	private Socket externalSocket;
	private BridgeTrafficAppender trafficAppender;

	public BindingSocketThread(Socket internalSocket, Socket externalSocket, BridgeTrafficAppender trafficAppender) {
		this.setName("BindedSocketThread " + internalSocket.getPort() + " - " + externalSocket.getPort());
		this.internalSocket = internalSocket;
		this.externalSocket = externalSocket;
		this.trafficAppender = trafficAppender;
	}

	@Override
	public void run() {

		logger.info("Starting binding internal port " + internalSocket.getPort() + " to external port "
				+ externalSocket.getPort());

		// Added by host address string; the removal at the end uses the same string, so the two
		// calls must stay paired.
		trafficAppender.addCurrentConnectedHost(externalSocket.getInetAddress().getHostAddress());

		// One buffer per direction because the two copy loops run at once: the helper thread only
		// uses request, this thread only reply.
		byte[] request = new byte[1024];
		byte[] reply = new byte[4096];
		try {

			InputStream streamFromClient = externalSocket.getInputStream();
			OutputStream streamToClient = externalSocket.getOutputStream();
			InputStream streamFromServer = internalSocket.getInputStream();
			OutputStream streamToServer = internalSocket.getOutputStream();

			// Forwards client requests to the server in a separate thread
			Thread t = new Thread() {
				@Override
				public void run() {
					int bytesRead;
					try {
						while ((bytesRead = streamFromClient.read(request)) != -1) {
							streamToServer.write(request, 0, bytesRead);
							streamToServer.flush();
							trafficAppender.appendRxTraffic(bytesRead);
						}
					} catch (IOException e) {
					}
					try {
						// Closing a socket's stream closes that whole internal socket, which also
						// ends the reply loop below.
						streamToServer.close();
					} catch (IOException e) {
					}
				}
			};

			t.start();
			int bytesRead;
			try {
				while ((bytesRead = streamFromServer.read(reply)) != -1) {
					streamToClient.write(reply, 0, bytesRead);
					streamToClient.flush();
					trafficAppender.appendTxTraffic(bytesRead);
				}
			} catch (IOException e) {
			}
			// Closes the external socket too, which ends the helper thread's read loop.
			streamToClient.close();

		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			try {
				if (internalSocket != null)
					internalSocket.close();
			} catch (Exception e) {
			}
			try {
				if (externalSocket != null)
					externalSocket.close();
			} catch (Exception e) {
			}
		}

		trafficAppender.removeCurrentConnectedHost(externalSocket.getInetAddress().getHostAddress());
		logger.info("BindedSocketThread " + internalSocket.getPort() + " - " + externalSocket.getPort() + " ended");
	}

}
