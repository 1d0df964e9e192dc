/*
 * Turns a host name, port and application key into a ThingWorx client configuration aimed at the
 * server's websocket endpoint. testConnection uses it to start a client, wait up to five seconds
 * for the link and shut the client down, returning a status text or rethrowing any exception with
 * that text.
 */
package com.dranomex.weblogger.services.thingworx;

import com.thingworx.communications.client.ClientConfigurator;
import com.thingworx.communications.client.ConnectedThingClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThingClientHelper extends ConnectedThingClient{
	private static final Logger logger = LoggerFactory.getLogger(ThingClientHelper.class);

	public ThingClientHelper(ClientConfigurator config) throws Exception {
		super(config);
	}
	
	/**
	 * SSL errors are not ignored, so certificate problems make the connection fail.
	 */
	public static ClientConfigurator createClientConfigurator(String hostName, Integer port, String appKey) {
		ClientConfigurator config = new ClientConfigurator();
		config.setUri(formatHostname(hostName) + ":" + formatPort(port) + "//Thingworx//WS");
		config.setAppKey(appKey);
		config.ignoreSSLErrors(false);
		return config;
	}
	
	private static String formatHostname(String hostName){
		hostName = hostName.replace("https://", "wss://");
		hostName = hostName.replace("http://", "ws://");
		hostName = (hostName.startsWith("http://")|| hostName.startsWith("https://") || hostName.startsWith("ws://") || hostName.startsWith("wss://")) ? hostName : "wss://" + hostName;
		hostName = hostName.replace("/Thingworx", "").replace("/WS", "");
		hostName = hostName.endsWith("/") ? hostName.substring(0, hostName.length()-1) : hostName;
		return hostName;
	}
	
	private static Integer formatPort(Integer port){
		// Zero means the default 443; a null port is unboxed here and throws NullPointerException.
		return port == 0 ? 443 : port;
	}
	
	public static String testConnection(String hostName, Integer port, String appKey) throws Exception{
		
		String connected =  new String();
		
		ClientConfigurator config = createClientConfigurator(hostName, port, appKey);

		try {
			ThingClientHelper client = new ThingClientHelper(config);
			
			client.start();
		
            if (client.waitForConnection(5000)) {
            	connected = "The client is now connected.";
            	logger.debug(connected);
            }
            else {
            	connected = "Client did not connect within 5 seconds. Exiting";
            	logger.debug(connected);
            }
            
            client.shutdown();
        } catch (Exception e) {
        	connected = "An exception occurred during execution.";
            logger.error(connected, e);
            // The rethrown exception carries the status text plus the cause's message and wraps
            // the cause.
            connected += " "+e.getMessage();
            throw new Exception(connected,e);
        }

        logger.error("SimpleThingClient is done. Exiting");
        
    	return connected;
	}
}
