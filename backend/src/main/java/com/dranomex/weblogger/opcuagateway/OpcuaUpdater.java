/*
 * A periodic task that starts the OPC UA server on its first run, blocking until startup
 * completes, and then asks the server's manager to update.
 */
package com.dranomex.weblogger.opcuagateway;

import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpcuaUpdater implements Runnable { 
	protected static final Logger logger = LoggerFactory.getLogger(OpcuaUpdater.class);
	OpcuaServer opcuaServer;

	public OpcuaUpdater(OpcuaServer opcuaServer) {
		this.opcuaServer = opcuaServer;
	}

	@Override
	public void run() {
		// If startup fails the flag stays false, so the next run retries; the update below runs
		// either way.
		if(!this.opcuaServer.isIntiliazed()) {
			try {
				this.opcuaServer.startup().get();
				this.opcuaServer.setInitialized(true); 
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		 
		try {
			opcuaServer.getManager().update();
		} catch (Exception e) {
			logger.error(e.getMessage());
		} 
	}

}
