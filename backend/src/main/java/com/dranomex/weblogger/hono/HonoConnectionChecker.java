package com.dranomex.weblogger.hono;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An asynchronous worker to recreate the broker connections if missing.
 */
public class HonoConnectionChecker extends Thread{

	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(HonoConnectionChecker.class);
	

	/** The broker sender */
	private HonoSyncBroker brokerSender;

	/**
	 * Instantiates a new hono connection checker.
	 *
	 * @param client the client
	 */
	public HonoConnectionChecker(HonoSyncBroker client) {

		this.brokerSender = client;
	}

	/**
	 * Runs if connection with broker is missed: tries to reconnect,
	 * otherwise schedules itself again after a delay 
	 */
	public void run() {
		// The flag stays raised while a retry is pending. It is cleared only on a successful
		// connect or when the broker is already connected.
		brokerSender.setConnectionRecoverTaskStarted(true);
		if (!brokerSender.isConnected()) {
			logger.warn("Try to connect to broker " + brokerSender.getBrokerUrl());

			try {
				logger.warn("Connecting...");
				brokerSender.connect();
				logger.info("Connected to " + brokerSender.getBrokerUrl());
				brokerSender.setConnectionRecoverTaskStarted(false);
			} catch (Exception e) {
				logger.error("Problems connecting to " + brokerSender.getBrokerUrl() + "= " + e);

				// On failure a fresh checker is scheduled 30 s later on the shared executor, so
				// retries go on until connect succeeds.
				WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(
						new HonoConnectionChecker( brokerSender),
						30000L,
						TimeUnit.MILLISECONDS);
			}
		}
		else {
			brokerSender.setConnectionRecoverTaskStarted(false);
		}
	}
}
