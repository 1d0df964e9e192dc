package com.dranomex.weblogger.teamviewer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class used for checking, if broker is unreachable for some reason, when will be reachable again
 */
public class TeamviewerConnectionChecker extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(TeamviewerConnectionChecker.class);

	/**
	 * The broker client which is down
	 */
	private TeamviewerBrokerSync brokerSender;
	
	/**
	 * If true, stop checking
	 */
	private volatile boolean interrupted;

	/**
	 * Default constructor
	 * @param client
	 */
	public TeamviewerConnectionChecker(TeamviewerBrokerSync client) {
		this.brokerSender = client;
	}

	@Override
	public void run() {
		logger.warn("Try to connect to broker " + brokerSender.getBrokerUrl());
		// Loops until connected or stopped. After a failed attempt this thread waits 10 s and
		// retries, so it stays alive (the sync starts no other checker) and stopChecker ends it.
		while (interrupted == false && !brokerSender.isConnected()) {
			try {
				logger.warn("Connecting...");
				brokerSender.connect();
				logger.info("Connected to " + brokerSender.getBrokerUrl());
			}catch (Exception e) {
				logger.error("Problems connecting to " + brokerSender.getBrokerUrl());
				// Retry in 10 secs
				try {
					Thread.sleep(10000);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
	}
	
	public void stopChecker() {
		// The run loop ends after its current attempt.
		interrupted = true;
		interrupt();
	}
}
