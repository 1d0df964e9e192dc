/*
 * Sends one keep-alive request over the serial connection and logs whether the reply carries the
 * keep-alive MID. Any exception during the exchange disposes the shared SerialManager, so its
 * owner has to connect again afterwards.
 */
package com.dranomex.weblogger.protocol.openprotocol.protocolcontroller;

import com.dranomex.weblogger.protocol.openprotocol.protocolcontroller.beans.MID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeepAliveTask2 extends Thread implements Runnable {

	private final static Logger logger = LoggerFactory.getLogger(KeepAliveTask2.class);
	private SerialManager serialManager;

	public KeepAliveTask2(SerialManager serialManager) {
		this.serialManager = serialManager;
	}

	@Override
	public void run() {
		try {
			// The request is header-only, has no revision and is built with the serial flag set.
			MID responseMID = this.serialManager.makeGenericRequest(
					MIDUtils.generateRequestMID(MIDUtils.KEEP_ALIVE, null, true).toStringMID());
			// A null reply or one with another MID is only logged and leaves the port open.
			if (responseMID != null && responseMID.getMID().equalsIgnoreCase(MIDUtils.KEEP_ALIVE)) {
				logger.info("KeepAlive message confirm received");
			} else {
				logger.error("Problems in receive confirm for keeping alive connection");
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			this.serialManager.dispose();
		}
	}
}
