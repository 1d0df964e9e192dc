/*
 * Spring component that, once constructed, starts the H2 database web console on the first port at
 * or above 8082 that can be bound, logging a failed start instead of throwing.
 */
package com.dranomex.weblogger.web.client.db;

import java.net.ServerSocket;
import java.sql.SQLException;

import javax.annotation.PostConstruct;

import org.h2.tools.Server;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class H2ServerConsoleStarter {

	private static final Logger logger = LoggerFactory.getLogger(H2ServerConsoleStarter.class);
	/**
	 * Public and static, so after startup it holds the port the console actually uses; probing
	 * increments it in place.
	 */
	public static int port =  8082;

	@PostConstruct
	public void startConsole() {
		logger.info("Avvio web console H2");
		// Cerca la prima porta libera a partire da quella di default
		while (!checkPortAvailability(port)) 
		{
			port++;
		}
		try 
		{
			Server.createWebServer(new String[] { "-web", "-webPort", String.valueOf(port) }).start();
			logger.info("H2 web console started on port "+port);
		} 
		catch (SQLException ex) 
		{
			logger.error("Errore nell'avvio della console web del database", ex);
		}
	}

	/**
	 * Probes by opening and closing a ServerSocket; any exception, not only a busy port, counts as
	 * unavailable.
	 */
	private boolean checkPortAvailability (int port){
		ServerSocket sock = null;
		try{
			sock = new ServerSocket(port);
			sock.close();
			logger.info("H2 server can be opened on port "+port);
			return true;
		}
		catch(Exception ex){
			logger.error("H2 server cannot be opened on port "+port+" cause it is already occupied. Trying another port");
			return false;		
		}

	}
}
