/*
 * Runs a daemon thread that serves local stop and status commands for the WebLogger handed in
 * through setProcess. The constructor binds the socket and starts the thread, so requests can
 * arrive before setProcess. Until then, status answers STARTING and stop exits the JVM directly.
 */
package com.dranomex.weblogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server socket for the stop/status requests of the standalone WebLogger. It listens on
 * 127.0.0.1:stopPort; for each connection it reads the key line and then the command line, as
 * Launcher.sendCommand writes them. With the right key, "stop" shuts the WebLogger down (the main
 * thread then ends and startStandalone ends the JVM) and "status" answers the WebLogger status.
 * A wrong key is refused.
 */
public class Monitor extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(Monitor.class);

	private static final String STOP = "stop";

	private static final String STATUS = "status";

	private final ServerSocket serverSocket;

	private final String stopKey;

	/**
	 * volatile because setProcess runs on a different thread from the one that reads the field in
	 * handle.
	 */
	private volatile WebLogger process;

	/**
	 * Binds the socket and starts listening at once.
	 */
	public Monitor(Integer stopPort, String stopKey) throws IOException {
		super("WebLoggerMonitor");
		this.stopKey = stopKey;
		// Backlog of 1, bound to the loopback address only, so only local clients can connect.
		this.serverSocket = new ServerSocket(stopPort, 1, InetAddress.getByName("127.0.0.1"));
		// As a daemon, this thread alone does not keep the JVM running.
		setDaemon(true);
		start();
		logger.info("In ascolto delle richieste di stop/status sulla porta {}", stopPort);
	}

	/**
	 * The WebLogger to stop or to report on.
	 */
	public void setProcess(WebLogger process) {
		this.process = process;
	}

	@Override
	public void run() {
		while (!serverSocket.isClosed()) {
			// Connections are handled one at a time, and try-with-resources closes each socket
			// after its single request.
			try (Socket socket = serverSocket.accept()) {
				handle(socket);
			} catch (IOException e) {
				// accept fails also when the socket is closed after a stop
				if (!serverSocket.isClosed()) {
					logger.error("Errore nella gestione di una richiesta di stop/status", e);
				}
			}
		}
	}

	private void handle(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		String key = in.readLine();
		String command = in.readLine();
		// A client that closes before sending a key yields null here and is refused like a wrong
		// key.
		if (key == null || !key.equals(stopKey)) {
			logger.warn("Richiesta {} rifiutata: chiave errata", command);
			reply(out, "Chiave errata");
			return;
		}
		if (STOP.equals(command)) {
			logger.info("Ricevuta richiesta di stop");
			// Replies before shutting down, so the answer is written while the socket is still
			// open.
			reply(out, "OK");
			WebLogger webLogger = process;
			if (webLogger == null) {
				// Not running yet: nothing to stop, the JVM ends as after a normal run
				System.exit(0);
			}
			webLogger.shutdown();
			// Closing the server socket makes accept fail; run then exits because isClosed is
			// true, without logging an error.
			serverSocket.close();
		} else if (STATUS.equals(command)) {
			WebLogger webLogger = process;
			reply(out, webLogger == null ? WebLoggerStatusEnum.STARTING.name() : webLogger.getStatus().getStatus().name());
		} else {
			logger.warn("Comando sconosciuto: {}", command);
			reply(out, "Comando sconosciuto");
		}
	}

	/**
	 * The sender may have closed the connection already (Launcher does not read the answer).
	 */
	private static void reply(Writer out, String line) {
		try {
			out.write(line + "\r\n");
			out.flush();
		} catch (IOException e) {
			logger.debug("Risposta non inviata: {}", e.getMessage());
		}
	}
}
