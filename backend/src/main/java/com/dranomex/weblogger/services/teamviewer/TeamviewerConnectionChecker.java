package com.dranomex.weblogger.services.teamviewer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread that tries to connect until it succeeds or is stopped. After a failure it waits 10 s and
 * retries in the same thread.
 */
public class TeamviewerConnectionChecker extends Thread
{

	private static final Logger logger = LoggerFactory.getLogger(TeamviewerConnectionChecker.class);

	private TeamviewerBrokerSync brokerSender;
	private volatile boolean interrupted;
	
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
				 * Riprovo a connettermi tra 10 secondi in questo stesso thread, che resta vivo
				 * (il broker non ne avvia un altro) e stopChecker lo ferma
				 */
				try
				{
					Thread.sleep(10000);
				}
				catch (InterruptedException ie)
				{
					break;
				}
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
