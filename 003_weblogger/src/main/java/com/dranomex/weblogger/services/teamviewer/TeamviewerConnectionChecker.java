package com.dranomex.weblogger.services.teamviewer;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread that tries to connect until it succeeds. After a failure it schedules a new checker in 10
 * s on the shared executor and ends, so each retry runs in a fresh checker.
 */
public class TeamviewerConnectionChecker extends Thread
{

	private static final Logger logger = LoggerFactory.getLogger(TeamviewerConnectionChecker.class);

	private TeamviewerBrokerSync brokerSender;
	private boolean interrupted;
	
	public TeamviewerConnectionChecker (TeamviewerBrokerSync client) 
	{
		brokerSender = client;
	}
	
	@Override
	public void run() 
	{
		logger.warn("Try to connect to broker " + brokerSender.getBrokerUrl());
		while (!interrupted && !brokerSender.isConnected())
		{
			try
			{
				logger.warn("Connecting...");
				brokerSender.connect();
				logger.info("Connected to " + brokerSender.getBrokerUrl());
			}
			catch (Exception e)
			{
				logger.error("Problems connecting to " + brokerSender.getBrokerUrl());
				
				/**
				 * Riprovo a connettermi tra 10 secondi
				 */
				WebLoggerRegistry.get(ScheduledExecutorService.class).schedule(new TeamviewerConnectionChecker(brokerSender), 10000, TimeUnit.MILLISECONDS);
				
				/**
				 * Esco e interrompo questo thread
				 * 
				 */
				break;
			}
		}
	}

	/**
	 * Sets the flag that the loop checks before each connect attempt and interrupts this checker
	 * (not the thread that stops it).
	 */
	public void stopChecker ()
	{
		this.interrupted = true;
		interrupt();
	}
}
