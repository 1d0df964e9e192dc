/*
 * Makes one reconnect attempt on a scheduler thread by calling the sender's connect; further
 * attempts come from connect scheduling a new checker when it fails.
 */
package com.dranomex.weblogger.iothub;

import com.microsoft.azure.sdk.iot.device.exceptions.IotHubClientException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionChecker extends Thread implements Runnable {
	
	private static final Logger logger = LoggerFactory.getLogger(ConnectionChecker.class);
	private IothubSender client;
	
	public ConnectionChecker(IothubSender client) {
		this.client = client;
	}
	
	@Override
	public void run() {
		try {
			logger.info("Retrying connection to iothub...");
			client.connect();
			logger.info("Reconnected!");
		} catch (IotHubClientException e) {
			logger.error("Failed to connect to iothub with iothub status code:" + e.getStatusCode() + ". Cause: " + e.getMessage());
		} catch (Exception e) {
			// Reached when connect rethrows, after it has already scheduled the next attempt 30
			// seconds out.
			logger.error("Cannot reconnect to hub. Cause: " + e.getMessage() +  "Retrying in 30 seconds... ");
		}
	}

}
