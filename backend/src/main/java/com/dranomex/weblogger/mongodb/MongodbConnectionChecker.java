package com.dranomex.weblogger.mongodb;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread che controlla ogni tanto che ci sia la connessione
 */
public class MongodbConnectionChecker extends Thread
{
	private final static Logger logger = LoggerFactory.getLogger(MongodbConnectionChecker.class);
	private MongodbSync sender;
	private volatile boolean interrupted;
	
	public MongodbConnectionChecker(MongodbSync client) {
		sender = client;
	}

	/**
	 * Loops until connected or stopped. After a failed connect it waits 30000 ms (30 s) in this
	 * thread and retries, so the checker stays alive (MongodbSync starts no other) and stopChecker
	 * ends it.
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
				try {
					Thread.sleep(30000);
				} catch (InterruptedException ie) {
					break;
				}
			}
		}		
   }
	
	public void stopChecker() {
		interrupted = true;
		interrupt();
	}
}
