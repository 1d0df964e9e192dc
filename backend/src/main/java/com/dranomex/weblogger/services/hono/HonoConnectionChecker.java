/*
 * Reconnects a HonoSyncBroker that is not connected, retrying every 30 seconds until a connect
 * call succeeds. Each run sets the broker's recovery-started flag first and clears it only once
 * the broker is connected, either already or after a successful connect.
 */
package com.dranomex.weblogger.services.hono;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HonoConnectionChecker extends Thread{

	private static final Logger logger = LoggerFactory.getLogger(HonoConnectionChecker.class);
	private HonoSyncBroker brokerSender;
	
	public HonoConnectionChecker(HonoSyncBroker client){
		this.brokerSender = client;
	}
	
	public void run(){										
		// Mark the connection recovery as in progress
		brokerSender.setConnectionRecoverTaskStarted(true);
		if (!brokerSender.isConnected()){
			logger.warn("Try to connect to broker " + brokerSender.getBrokerUrl());
			try {
				logger.warn("Connecting...");
				brokerSender.connect();
				logger.info("Connected to " + brokerSender.getBrokerUrl());
				brokerSender.setConnectionRecoverTaskStarted(false);
			} catch (Exception e){
				logger.error("Problems connecting to " + brokerSender.getBrokerUrl() + "= " + e);
				// On failure a fresh checker for the same broker is scheduled on the registry's
				// shared executor after 30000 ms (30 seconds), and the recovery flag is left set
				// while that retry is pending.
				WebLoggerRegistry.get(ScheduledExecutorService.class).schedule( 
						new HonoConnectionChecker(brokerSender), 30000, TimeUnit.MILLISECONDS);
			}
		} else {
			brokerSender.setConnectionRecoverTaskStarted(false);
		} 
	}
}
