package com.dranomex.weblogger.services.vodafone;

import com.thingworx.communications.client.ClientConfigurator;
import com.thingworx.communications.client.ConnectedThingClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VodafoneClientHelper extends ConnectedThingClient {
	
	private static final Logger logger = LoggerFactory.getLogger(VodafoneClientHelper.class.getName());
	
	/**
	 * Initializes a new instance of the ConnectedThingClient
	 * 
	 * @param config A properly configured instance of a ClientConfigurator class.
	 * 
	 * @throws Exception
	 */
	public VodafoneClientHelper(ClientConfigurator config) throws Exception {
		super(config);
		
	}


	public static ClientConfigurator createClientConfigurator(String hostName, Integer port, String appKey){
		ClientConfigurator config = new ClientConfigurator();
		
		config.setUri(formatHostname(hostName) + ":" + formatPort(port) + "//Thingworx//WS");
		
		config.setAppKey(appKey);
		
		return config;
	}
	
	
	private static String formatHostname(String hostName){
		//sostituisce http/https con ws/wss
		hostName = hostName.replace("https://", "wss://");
		hostName = hostName.replace("http://", "ws://");
		//se non comincia con questi protocolli ci mette davanti wss
		hostName = 	(hostName.startsWith("http://") || 
					hostName.startsWith("https://") ||
					hostName.startsWith("ws://") ||
					hostName.startsWith("wss://")) ? hostName : "wss://"+hostName;
		
		//Toglie i suffissi /Thingworx e /WS.
		hostName = hostName.replace("/Thingworx", "");
		hostName = hostName.replace("/WS", "");
		
		//toglie l'ultimo / se c'e
		hostName = hostName.endsWith("/") ? hostName.substring(0, (hostName.length() - 1)) : hostName;
		
		return hostName;
	}
	
	
	private static Integer formatPort(Integer port){
		// Port 0 means unset and maps to 443. Unboxing a null port throws.
		return port == 0 ? 443 : port;
	}
	
	
	
	/**
	 * Testa la connessione dato l'host e il port 
	 * 
	 * @param hostName host verso il quale testare la connessione
	 * @param port port verso il quale testare la connessione
	 * @param appKey appKey utilizzata nell'autenticazione
	 * @return l'esito del test
	 * @throws Exception
	 */
	public static String testConnection(String hostName, Integer port, String appKey) throws Exception{
		
		String connected = new String();
		ClientConfigurator config = createClientConfigurator(hostName, port, appKey);
		
		
        try {
            VodafoneClientHelper client = new VodafoneClientHelper(config);            
            client.start();
            //Wait for 5 seconds for the client to connect
            if(client.waitForConnection(5000)) {
                connected = "The client is now connected.";
                logger.debug(connected);
            } else {
            	connected = "Client did not connect within 3 seconds. Exiting";
                logger.debug(connected);
            }
            client.shutdown();
        } catch (Exception e) {
        	connected = "An exception occurred during execution.";
        	
        	logger.error(connected, e);
        	
        	// The exception message is appended so the rethrown exception carries its cause in the
        	// text.
        	connected += " " + e.getMessage();
            throw new Exception(connected, e);
        }
        
        logger.error("SimpleThingClient is done. Exiting");
		
		return connected;
	}

}
