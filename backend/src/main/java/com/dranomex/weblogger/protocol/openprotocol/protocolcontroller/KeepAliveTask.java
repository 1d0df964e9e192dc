/*
 * Sends one keep-alive request over the socket connection and logs whether the reply carries the
 * keep-alive MID. Any exception during the exchange disposes the shared SocketManager, so its
 * owner has to connect again afterwards.
 */
package com.dranomex.weblogger.protocol.openprotocol.protocolcontroller;

import com.dranomex.weblogger.protocol.openprotocol.protocolcontroller.beans.MID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeepAliveTask extends Thread implements Runnable {

	private final static Logger logger = LoggerFactory.getLogger(KeepAliveTask.class);
	private SocketManager socketManager;

	public KeepAliveTask(SocketManager socketManager) {
		this.socketManager = socketManager;
	}

	@Override
	public void run() {
		try {
			// The request is header-only, has no revision and uses the non-serial flag.
			MID responseMID = this.socketManager.makeGenericRequest(
					MIDUtils.generateRequestMID(MIDUtils.KEEP_ALIVE, null, false).toStringMID());
			// A null reply or one with another MID is only logged and leaves the connection open.
			if (responseMID != null && responseMID.getMID().equalsIgnoreCase(MIDUtils.KEEP_ALIVE)) {
				logger.info("KeepAlive message confirm received");
			} else {
				logger.error("Problems in receive confirm for keeping alive connection");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			this.socketManager.dispose();
		}
	}
}
