package com.dranomex.weblogger.mongodb;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread che controlla ogni tanto che ci sia la connessione
 */
public class MongodbConnectionChecker extends Thread
{
	private final static Logger logger = LoggerFactory.getLogger(MongodbConnectionChecker.class);
	private MongodbSync sender;
	private boolean interrupted;
	
	public MongodbConnectionChecker(MongodbSync client) {
		sender = client;
	}

	/**
	 * Loops until connected or stopped. After a failed connect it schedules a new checker 30000 ms
	 * (30 s) later on the registry's executor and exits, so each failure leaves one pending retry.
	 */
	public void run() {
		logger.warn("Try to connect to MongoDB ");
		while (!interrupted && !sender.isConnected()) {
			try {
				logger.warn("Connecting...");
				sender.connect();
				logger.info("Connected to MongoDB "+sender.getConnectionString());
			} catch (Exception e) {
				logger.error("Problems connecting to MongoDB "+ sender.getConnectionString());
				WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(new MongodbConnectionChecker(sender), 30000, TimeUnit.MILLISECONDS);
				// the scheduled checker takes over the retry
				break;
			}
		}		
   }
	
	public void stopChecker() {
		interrupted = true;
		Thread.currentThread().interrupt();
	}
}
