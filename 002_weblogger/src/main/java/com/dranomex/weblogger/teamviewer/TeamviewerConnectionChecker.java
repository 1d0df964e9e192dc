package com.dranomex.weblogger.teamviewer;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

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
	private boolean interrupted;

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
		// Loops until connected or stopped. Each failed attempt also schedules another checker 10
		// s later.
		while (interrupted == false && !brokerSender.isConnected()) {
			try {
				logger.warn("Connecting...");
				brokerSender.connect();
				logger.info("Connected to " + brokerSender.getBrokerUrl());
			}catch (Exception e) {
				logger.error("Problems connecting to " + brokerSender.getBrokerUrl());
				// Schedule another checker in 10 secs
				WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(new TeamviewerConnectionChecker(brokerSender), 10000, TimeUnit.MILLISECONDS);
			}
		}
	}
	
	public void stopChecker() {
		// The run loop ends after its current attempt.
		interrupted = true;
		Thread.currentThread().interrupt();
	}
}
