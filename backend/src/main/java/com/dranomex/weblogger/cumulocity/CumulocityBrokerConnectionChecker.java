package com.dranomex.weblogger.cumulocity;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.mqtt.MqttSyncBroker;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that is responsible to connect to the broker
 */
public class CumulocityBrokerConnectionChecker extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(CumulocityBrokerConnectionChecker.class);
	
	private MqttSyncBroker brokerSender;
	private volatile boolean interrupted;
	
	/**
	 * Constructor
	 * @param client to use
	 */
	public CumulocityBrokerConnectionChecker(MqttSyncBroker client) {
		this.brokerSender = client;
	}

	@Override
	public void run() {
		logger.warn("Try to connect to broker " + brokerSender.getBrokerUrl());
		// The loop runs until isConnected reports true or the flag is set. The flag is read only
		// at the top of each pass; stopChecker also interrupts this thread to end a blocking wait.
		while(!interrupted && !brokerSender.isConnected()) {
			try {
				logger.warn("Connecting...");
				brokerSender.connectProcedure();
				logger.info("Connected to " + brokerSender.getBrokerUrl());
			} catch (Exception e) {
				logger.error("Problems connecting to " + brokerSender.getBrokerUrl());
				// the retry is delegated to a new checker scheduled later
				WebLoggerRegistry.get(ScheduledExecutorService.class).
				schedule(new CumulocityBrokerConnectionChecker(brokerSender), 10000, TimeUnit.MILLISECONDS);
				// The break ends this thread after a failure, so each failure leaves exactly one
				// retry pending, 10 seconds later.
				break;
			}				
		}
	}
	
	/**
	 * Dispose method
	 */
	public void stopChecker() {
		this.interrupted = true;
		this.interrupt();
	}
	
}
