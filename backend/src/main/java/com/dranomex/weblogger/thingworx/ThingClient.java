/*
 * Wraps the Thingworx connected client and adds static helpers to build its configuration from a
 * host, port and app key, and to test a connection. createClientConfigurator normalises the host
 * and port into a websocket URI. testConnection builds a client from that configuration, starts
 * it, waits briefly and shuts it down.
 */
package com.dranomex.weblogger.thingworx;

import com.thingworx.communications.client.ClientConfigurator;
import com.thingworx.communications.client.ConnectedThingClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThingClient extends ConnectedThingClient {

	private transient static final Logger logger = LoggerFactory.getLogger(ThingClient.class);

	public ThingClient(ClientConfigurator config) throws Exception  {
		super(config);
	}

	public static ClientConfigurator createClientConfigurator(String hostName, Integer port, String appKey){

		ClientConfigurator config = new ClientConfigurator();

		config.setUri(formatHostname(hostName) + ":" + formatPort(port) + "//Thingworx//WS");
		config.setAppKey(appKey);
		config.ignoreSSLErrors(false);

		return config;
	}

	private static String formatHostname (String hostName){

		// Normalises the host. http and https schemes become ws and wss, and a host with no scheme
		// gets wss. Any /Thingworx and /WS segments and one trailing slash are removed. Example:
		// an https host followed by /Thingworx/WS/ ends as wss plus the bare host, so the path is
		// appended only once in createClientConfigurator.
		hostName = hostName.replace("https://", "wss://");
		hostName = hostName.replace("http://", "ws://");
		hostName = (hostName.startsWith("http://") || hostName.startsWith("https://") || hostName.startsWith("ws://") || hostName.startsWith("wss://"))? hostName : "wss://" + hostName;
		hostName = hostName.replace("/Thingworx", "");
		hostName = hostName.replace("/WS", "");
		hostName = hostName.endsWith("/")? hostName.substring(0, hostName.length() - 1) : hostName;
		return hostName;
	}

	private static Integer formatPort(Integer port){

		// A port of 0 maps to 443. A null port fails on unboxing.
		return port == 0 ? 443 : port;
	}

	/**
	 * Returns a status string saying whether the client connected within 5000 ms. Any exception
	 * from creating, starting or waiting is logged and rethrown wrapped, with its message
	 * appended.
	 */
	public static String testConnection(String hostName, Integer port, String appKey) throws Exception{

		String connected = new String();

		ClientConfigurator config = createClientConfigurator(hostName, port, appKey);
		try{
			ThingClient client = new ThingClient(config);

			client.start(); 
			if (client.waitForConnection(5000)) {
				connected = "The client is now connected.";
				logger.debug(connected);
			} else {
				connected = "Client did not connect within 5 seconds. Exiting";
				logger.debug(connected);
			}
			// Shut down the client
			client.shutdown();
		} catch (Exception e) {
			connected = "An exception occurred during execution.";
			logger.error(connected, e);
			connected = connected + " " + e.getMessage();
			throw new Exception(connected, e);
		}
		
		logger.error("SimpleThingClient is done. Exiting");

		return connected;
	}


}
