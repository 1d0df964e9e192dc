/*
 * Accepts TCP clients on one port and keeps only the newest non-blank text line any of them has
 * sent, handed out once by dequeueValues. The accept loop in run adds each socket to socketList
 * and starts a daemon reader for it, and every reader writes into the shared lastValue. interrupt,
 * or any accept failure, ends the loop and closes the server socket and all clients through
 * closeAll.
 */
package com.dranomex.weblogger.protocol.kern.protocolcontroller;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TCP server on the configured port: the scale connects as client and sends its readings as text
 * lines. Every client gets its own reader thread; the last line received is kept until
 * dequeueValues takes it.
 */
public class ThreadTCPServer extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(ThreadTCPServer.class);

	private final ServerSocket serverSocket;

	private volatile boolean running;

	/**
	 * Connected clients; KernProtocolController removes the closed ones.
	 */
	private final List<Socket> socketList = new CopyOnWriteArrayList<Socket>();

	private final AtomicReference<String> lastValue = new AtomicReference<String>();

	/**
	 * Binds the port at once, so a port already in use fails here.
	 */
	public ThreadTCPServer(Integer port) throws IOException {
		super("KernTCPServer-" + port);
		setDaemon(true);
		// port must not be null, because it is unboxed for ServerSocket.
		this.serverSocket = new ServerSocket(port);
		this.running = true;
	}

	@Override
	public void run() {
		logger.debug("[Kern] TCP server in ascolto sulla porta {}", serverSocket.getLocalPort());
		try {
			while (running && !isInterrupted()) {
				// accept blocks and does not react to Thread interrupts; only closing
				// serverSocket, which interrupt does, wakes it with an exception.
				Socket socket = serverSocket.accept();
				logger.debug("[Kern] client connesso da {}", socket.getRemoteSocketAddress());
				socketList.add(socket);
				startReader(socket);
			}
		} catch (IOException e) {
			// running is already false when interrupt closed the socket, so a deliberate stop is
			// not logged as an error.
			if (running) {
				logger.error("[Kern] errore del TCP server: {}", e.getMessage());
			}
		} finally {
			running = false;
			closeAll();
		}
	}

	private void startReader(final Socket socket) {
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// ISO-8859-1 maps every byte to one char, so no input can fail to decode.
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
					String line;
					while ((line = in.readLine()) != null) {
						if (!line.trim().isEmpty()) {
							// Each line replaces the previous one: if "12.5" and then "12.7"
							// arrive between two polls, only "12.7" is seen.
							lastValue.set(line);
						}
					}
				} catch (IOException e) {
					logger.debug("[Kern] lettura interrotta: {}", e.getMessage());
				} finally {
					// A closed socket is dropped from the list by the next init.
					try {
						socket.close();
					} catch (IOException e) {
						logger.debug(e.getMessage());
					}
				}
			}
		}, getName() + "-reader");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * The last reading received since the previous call, null when none arrived.
	 */
	public String dequeueValues() {
		// getAndSet reads and clears in one step, so a line arriving meanwhile is kept for the
		// next call rather than lost.
		return lastValue.getAndSet(null);
	}

	public List<Socket> getSocketList() {
		return socketList;
	}

	public boolean isServerSocketOpen() {
		return !serverSocket.isClosed();
	}

	public boolean isRunning() {
		return running && isAlive();
	}

	/**
	 * True when no client is connected with its input still open.
	 */
	public boolean isClientDiconnected() {
		for (Socket socket : socketList) {
			// An empty list also counts as disconnected.
			if (!socket.isClosed() && !socket.isInputShutdown()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Stops the server: accept is unblocked by closing the server socket, and the clients are closed.
	 */
	@Override
	public void interrupt() {
		running = false;
		closeAll();
		super.interrupt();
	}

	private void closeAll() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			logger.debug(e.getMessage());
		}
		// Readers blocked in readLine get an IOException when their socket closes here, and then
		// end.
		for (Socket socket : socketList) {
			try {
				socket.close();
			} catch (IOException e) {
				logger.debug(e.getMessage());
			}
		}
		socketList.clear();
	}
}
