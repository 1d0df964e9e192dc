/*
 * Tries once to reconnect an MqttSyncBroker that is down, and if the connect fails it schedules a
 * fresh checker on the registry's ScheduledExecutorService 30 seconds later, so retries chain
 * until one succeeds. The broker's connection-recover flag is raised as soon as the check starts
 * and is cleared only once the broker is connected. While a retry is pending, the flag stays true.
 */
package com.dranomex.weblogger.mqttnew;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.mqtt.MqttSyncBroker;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checker for connection: if the broker is not connected, it tries to connect to it. 
 * If the connection fails, a new checker is scheduled after 30 seconds. <br>
 * 
 * 
 */
public class BrokerConnectionChecker extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(BrokerConnectionChecker.class);
	private MqttSyncBroker brokerSender;
	
	public BrokerConnectionChecker(MqttSyncBroker client) {
		this.brokerSender = client;
	}
	
	@Override
	public void run() {
	  // Set before the connection test, so the flag is already true while a connect attempt is in
	  // progress.
	  brokerSender.setConnectionRecoverTaskStarted(true);
	  if(!brokerSender.isConnected()){
		  logger.warn("Try to connect to broker "+brokerSender.getBrokerUrl());
		  try {
		    logger.warn("Connecting...");
		    brokerSender.connect();
		    logger.info("Connected to "+brokerSender.getBrokerUrl());
		    brokerSender.setConnectionRecoverTaskStarted(false);
		  } catch (Exception e) {
			  logger.error("Problems connecting to "+brokerSender.getBrokerUrl()+" : "+e.getCause());
			  // A new checker instance is scheduled instead of this one being reused. The flag
			  // stays true until a later run connects.
			  WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(new BrokerConnectionChecker(brokerSender),30000,TimeUnit.MILLISECONDS);	  
		  }
	  }
	  else {
	    brokerSender.setConnectionRecoverTaskStarted(false);
	  }
	}

}
