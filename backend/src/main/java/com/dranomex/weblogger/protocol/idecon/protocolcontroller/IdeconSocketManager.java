/*
 * Background thread that keeps a TCP connection to the device and turns its STX…ETX framed text
 * into key/value entries in a map shared with IdeconProtocolController. run loops connect then
 * listen; any exception closes the socket, waits 3 seconds and reconnects, until stopMe sets the
 * stop flag. While connected, the socket's output stream is registered in WebLoggerRegistry under
 * the device id and removed again on disconnect. write frames outgoing commands the same way.
 */
package com.dranomex.weblogger.protocol.idecon.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdeconSocketManager extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(IdeconSocketManager.class);

	private static final char STX = 0x02;
	private static final char ETX = 0x03;

	private String serverAddress;
	private int serverPort;
	private Socket socket;
	private BufferedReader reader;
	private Map<String, String> messagesMap;
	/**
	 * Set by stopMe and checked by both the reconnect loop and the read loop.
	 */
	private boolean stopped = false;
	private int deviceId;

	public IdeconSocketManager(String serverAddress, int serverPort, Map<String, String> messagesMap, int deviceId) {
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		this.messagesMap = messagesMap;
		this.deviceId = deviceId;

	}

	public void run() {
		while (!stopped) {
			try {

				connect();
				listenForMessages();

			} catch (Exception e) {
				logger.error("Socket exception: " + e.getMessage());
				disconnect();

				// attende prima di ritentare la connessione
				try {
					sleep(3000);
				} catch (InterruptedException e1) {
					// An interrupt during the wait is treated as a stop request.
					stopMe();
				}
			}
		}
		logger.debug("Thread stopped");
		disconnect();
	}

	private void connect() throws IOException {
		logger.debug("Opening socket to " + serverAddress + ":" + serverPort);
		socket = new Socket(serverAddress, serverPort);
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		// Registered under the device id as a string; a reconnect registers the new socket's
		// stream under the same key.
		WebLoggerRegistry.register(String.valueOf(deviceId), new PrintStream(socket.getOutputStream()));
		logger.debug("Socket opened");
	}

	private void listenForMessages() throws IOException {
		StringBuilder messageBuffer = new StringBuilder();

		while (!stopped) {
			try {
				int character = reader.read();
				if (character == -1) {
					// End of stream is turned into an IOException so run's catch closes the socket
					// and reconnects.
					throw new SocketException("Connection closed by server");
				}
				if (character == STX) { // STX - Inizio messaggio
					// STX drops anything gathered since the last frame, so stray bytes between
					// frames are discarded.
					messageBuffer.setLength(0);
				} else if (character == ETX) { // ETX - fine messaggio
					String message = messageBuffer.toString();
					logger.debug("New message readed: " + message);
					// "SPEED=120" gives key "SPEED" and value "120"; a message with no "=" throws
					// here, is logged by the catch below, and reading goes on.
					String key = message.substring(0, message.indexOf("="));
					String value = message.substring(message.indexOf("=") + 1);
					messagesMap.put(key, value);
				} else {
					messageBuffer.append((char) character);
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				// Only IOExceptions escape to run and force a reconnect; any other error skips the
				// current message.
				if (e instanceof IOException) {
					throw e;
				}
			}
		}
	}

	public void write(String command) throws IOException, InterruptedException {

		// Commands are silently dropped while no connected socket exists, for example during the 3
		// second reconnect wait.
		if (socket != null && !socket.isClosed() && socket.isConnected()) {
			logger.debug("Writing message to socket:" + command);
			IOUtils.write(STX + command + ETX, this.socket.getOutputStream());
			this.socket.getOutputStream().flush();
			// Each send holds the calling thread for 500 ms.
			sleep(500);
			logger.debug("Message sent to socket");
		}
	}

	public void stopMe() {
		stopped = true;
		// The interrupt wakes the reconnect sleep, and closing the socket makes a blocked read
		// fail so the read loop can see the flag.
		interrupt();
		disconnect();
	}

	@SuppressWarnings("deprecation")
	private void disconnect() {
		try {
			if (socket != null) {
				logger.debug("Closing socket");
				socket.close();
				logger.debug("Socket closed");
				// The registry entry is removed only when close returns normally.
				WebLoggerRegistry.unregister(String.valueOf(deviceId));

			}
		} catch (Exception e) {
			logger.error("Error closing socket: " + e.getMessage());
		}
	}

}
