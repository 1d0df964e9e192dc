package com.dranomex.weblogger.iothub;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe di appoggio che si occupa di tentare la riconnessione ad Iothub
 * quando lanciata dallo ScheduledExecutorService.
 * In caso di ulteriore errore, la funzione richiede allo stesso executor 
 * di rilanciare il callback.
 */
public class ConnectionChecker extends Thread implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(ConnectionChecker.class);

	private IothubSender client;
	
	public ConnectionChecker(IothubSender client){
		this.client = client;
	}

	@Override
	public void run() {
		try {
			logger.info("Retrying connection to iothub...");
			client.connect();
			logger.info("Reconnected!");
		} catch (Exception e) {
			logger.error("Cannot reconnect to hub. Retrying in 10 seconds...");
			// Reschedules this same instance on the shared executor 30 seconds later, so each
			// failure queues exactly one further attempt and retries go on until connect()
			// succeeds.
			WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(this, 30, TimeUnit.SECONDS);
		}
	}

}
