/*
 * Keeps a second socket to the device open on a background thread and stores every message the
 * device pushes into the shared map, keyed by the message's command. Messages in both directions
 * are text ended by a NUL character. Each connection begins with a login request and a
 * connection-options request, and both must be answered OK. run loops connect and
 * listenForMessages; any exception closes the socket and retries after 3 seconds until stopMe sets
 * the stopped flag.
 */
package com.dranomex.weblogger.protocol.cigiemme.protocolcontroller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CigiemmeSocketEventListener extends Thread {
	
	private static final Logger logger = LoggerFactory.getLogger(CigiemmeSocketEventListener.class);
	
	public static String loginMessage = "<NET_LOGIN><USR=\"USERNAME\"><PWD=\"PASSWORD\"><BUF=8000><END_NET_LOGIN>";
	public static String connOptMessage = "<OPTION_CONNECTION><ENABLE_TX_PROD=true><ENABLE_TX_TOT_1=true><ENABLE_TX_TOT_2=true><ENABLE_TX_TOT_PLU=true><ENABLE_NO_MORE_WEIGHT_EVENT=true><ENABLE_KEYBOARD_ECHO=true><ENABLE_LAV_EVENT=true><END_OPTION_CONNECTION>";
	
    private String serverAddress;
    private int serverPort;
    private Socket socket;
    private BufferedReader reader;
    
    private Map<String, List<CigiemmeMessage>> messagesMap;
    
    private boolean stopped=false;

    public CigiemmeSocketEventListener(String serverAddress, int serverPort, Map<String, List<CigiemmeMessage>> messagesMap) {
        this.serverAddress = serverAddress;
        this.serverPort = serverPort;
        this.messagesMap = messagesMap;
    }

    @Override
    public void run() {
    	logger.debug("Thread started");
    	// connect and listen the socket for any eventual message
    	while (!stopped) { 
	        try {
	        	logger.debug("Try connect");
	        	// When login is refused, connect closes the socket and returns false; the read in
	        	// listenForMessages then fails on the closed reader and the loop retries after the
	        	// delay.
	        	connect();
	        	logger.debug("listenForMessages");
	            listenForMessages();
	        } catch (Exception e) {
	        	logger.error("Socket exception: " + e.getMessage());
	        	disconnect();
	        	// Reconnect after a delay
	            try {
	                Thread.sleep(3000);  // Wait before trying to reconnect
	            } catch (InterruptedException ex) {
	                // An interrupt during the delay, as sent by stopMe, ends the loop instead of
	                // retrying.
	                stopMe();
	            }
	        }
    	}
    	logger.debug("Thread stopped");
    	disconnect();
    	
    }

    public boolean connect() throws IOException {
        // Open the socket connection
    	if(socket == null || socket.isClosed() || !socket.isConnected()) {
	        logger.debug("Opening socket to " + serverAddress + ":" + serverPort);
	        socket = new Socket(serverAddress, serverPort);
	        reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	    	logger.debug("Socket opened");
	    	// login
			CigiemmeMessage loginRsp = sendRawRequest(loginMessage);
			// Each reply must be a response rather than a request and must be OK; any other
			// outcome falls through to the disconnect below.
			if (loginRsp.isRequest() == false && loginRsp.isOkResponse()) {
				// con opt 
				CigiemmeMessage optRsp = sendRawRequest(connOptMessage);
				if (optRsp.isRequest() == false && optRsp.isOkResponse()) {
					return true;
				}
			}
			// login or options refused: close, so the listener loop retries the login
			disconnect();
    	}
    	return false;
    }
    
    public CigiemmeMessage sendRequest(CigiemmeMessage msg, boolean toBeContinued) throws IOException {

   	 if (socket == null || socket.isClosed() || !socket.isConnected()) 
   		 return null;
   
   	 String raw = CigiemmeMessage.getRawText(msg,toBeContinued);
   	 logger.debug("Writing message to socket:" + raw);
   	 IOUtils.write(raw + '\0', socket.getOutputStream());
   	 socket.getOutputStream().flush(); 
   	 logger.debug("Message sent to socket");
   	
   	 // Read data from the server until the message terminator is received
   	 StringBuilder messageBuffer = new StringBuilder();
   	 String response = null;
   	 try
   	 {
   		 while(!stopped)
   		 {
   			 // Reads one character at a time, so the reply ends exactly at the NUL and no
   			 // characters of a following frame are taken from the reader.
   			 int character = reader.read();
   			 if (character == -1) {
   				 throw new SocketException("Connection closed by server");
   			 }
   			 else if (character == 0) 
   			 {
   				// message is full
   				 response = messageBuffer.toString();
   				 logger.debug("New message readed: " + response);
   				 return CigiemmeMessage.parse(response);
   			 }
   			 else
   			 {
   				 messageBuffer.append((char)character);
   			 }	
   		 } 
   	 } catch (Exception e) {
   		logger.error("ERROR -> "+e);
   		// The socket is closed and reopened with a fresh login before an IOException is passed on;
   		// other errors, such as a reply that fails to parse, return null.
   		reconnect();
   		if(e instanceof IOException) {
   			throw e;
   		}
   	 	return null;	
   	 }
   	 return null;
    }
    
    private void reconnect() {
    	disconnect();
    	try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
    	try {
			connect();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Uses the same framing as sendRequest but sends the text as is and does not reconnect on
	 * failure; connect calls this method, and reconnecting here would call connect again.
	 */
	public CigiemmeMessage sendRawRequest(String msg) throws IOException {
		if (socket == null || socket.isClosed() || !socket.isConnected())
			return null;

		String raw = msg;
		logger.debug("Writing message to socket:" + raw);
		IOUtils.write(raw + '\0', socket.getOutputStream());
		socket.getOutputStream().flush();
		logger.debug("Message sent to socket");

		// Read data from the server until the message terminator is received
		StringBuilder messageBuffer = new StringBuilder();
		String response = null;
		try {
			while (!stopped) {
				int character = reader.read();
				if (character == -1) {
					throw new SocketException("Connection closed by server");
				} else if (character == 0) {
					// message is full
					response = messageBuffer.toString();
					logger.debug("New message readed: " + response);
					return CigiemmeMessage.parse(response);
				} else {
					messageBuffer.append((char) character);
				}
			}
		} catch (Exception e) {
			logger.error("ERROR -> " + e);
			if (e instanceof IOException) {
				throw e;
			}
			return null;
		}
		return null;
	}
    
    private void listenForMessages() throws Exception {
    	StringBuilder messageBuffer = new StringBuilder();
    	logger.debug("!stopped="+!stopped);
        while (!stopped) { 
            try {
        		int character = reader.read();
        		if (character == -1) { // connection closed
        			throw new SocketException("Connection closed by server");
        		}
        		else if (character == 0) {// message ended
        			// message is full
      				 String response = messageBuffer.toString();
      				 // The buffer is emptied before parsing, so a frame that fails to parse is
      				 // dropped and the next frame starts clean.
      				 messageBuffer.setLength(0);
      				 logger.debug("New message readed: " + response);
      				 CigiemmeMessage msg = CigiemmeMessage.parse(response);
      				 
      				 // add message to map (under its lock, as the poller reads the lists)
      				 synchronized (messagesMap) {
      					 if(!messagesMap.containsKey(msg.getCommand())) {
      						messagesMap.put(msg.getCommand(), new ArrayList<CigiemmeMessage>());
      					 }
      					 messagesMap.get(msg.getCommand()).add(msg);
      				 }

      				 // send ack for every kind of message received
      				 writeAck(CigiemmeMessage.getAckRawMessage(msg));
        			}
        		else {
        			messageBuffer.append((char)character);
        		}
            } catch (Exception e) {
        		logger.error("ERROR -> "+e);
        		// Only I/O errors leave the listening loop, so run can reconnect; any other error
        		// is logged and reading continues.
        		if(e instanceof IOException) {
        			throw e;
        		}
        	}	
        }
    }
    
    public void writeAck(String command) throws IOException, InterruptedException {
       	 if (socket == null || socket.isClosed() || !socket.isConnected()) 
       		 return;
       
      	 String raw = command;
       	 logger.debug("Writing message to socket:" + raw);
       	 IOUtils.write(raw + '\0', socket.getOutputStream());
       	 socket.getOutputStream().flush(); 
       	 logger.debug("Message sent to socket");
       	 
       	 Thread.sleep(200); // sleep 200 msec after ACK
    }
    
    public void stopMe() {
        // Closing the socket makes a blocked read fail, and the interrupt wakes a sleep in run, so
        // the thread reaches the stopped check promptly.
        stopped = true;
        disconnect();
        interrupt();
    }
    
    /**
     * The fields keep their closed objects, and connect sees the closed socket and opens a new
     * one.
     */
    private void disconnect(){
    	try {
			// Socket
			if (socket != null) {
				logger.debug("Closing EventListener socket");
				socket.close();
				logger.debug("EventListener Socket closed");
			}
			// BufferedReader
			if (reader != null) {
				logger.debug("Closing EventListener BufferedReader");
				reader.close();
				logger.debug("EventListener BufferedReader");
			}
		} catch (Exception e) {
			logger.error("Error closing socket: "+e.getMessage());
		}
    }
}
