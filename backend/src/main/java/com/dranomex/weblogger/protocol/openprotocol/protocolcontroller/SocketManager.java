/*
 * Talks to a device over a TCP socket to the given host and port. connect opens the socket, and
 * read drains whatever is available into frames with a four-character length prefix and a NUL
 * terminator. Each frame is stored per MID string in readedMessages and acked when a configured
 * variable asks for it. makeGenericRequest and makeConnectionRequest write a request and block for
 * one reply. startKeepAliveTask runs a KeepAliveTask on a single-thread scheduler, and dispose
 * closes the socket and stops that scheduler.
 */
package com.dranomex.weblogger.protocol.openprotocol.protocolcontroller;

import com.dranomex.weblogger.protocol.openprotocol.protocolcontroller.beans.MID;
import com.dranomex.weblogger.protocol.openprotocol.schema.xmod.OpenprotocolVariable;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketManager {

	private static final Logger logger = LoggerFactory.getLogger(SocketManager.class);

	
	private Socket sock;
	private String ip;
	private int port;

		
	List<OpenprotocolVariable> vars;
	
	private Map<String, Short> revisionMap;
	
	private Map<String, MID> readedMessages;
	
	/**
	 * A single-thread scheduler, created with the manager, that runs the keep-alive task; dispose
	 * shuts it down.
	 */
	private ScheduledExecutorService scheduler;

	public SocketManager(String ip, int port, List<OpenprotocolVariable> subscriptionMIDs, List<OpenprotocolVariable> requestMIDs, Map<String, Short> revisionMap) {
		this.ip = ip;
		this.port = port;
		vars = new ArrayList<>();
		this.revisionMap = revisionMap;
		readedMessages = new HashMap<String, MID>();
		vars.addAll(subscriptionMIDs);
		vars.addAll(requestMIDs);
		scheduler = Executors.newScheduledThreadPool(1);
	}

	public void connect() throws UnknownHostException, IOException {
		// A new socket is opened only when there is none, or the old one is closed or never
		// connected; otherwise connect does nothing.
		if (sock == null || sock.isClosed() || !sock.isConnected()) {
				sock = new Socket(this.ip, this.port);		
		}
	}
	
	public void startKeepAliveTask() {
		
		// The first KeepAliveTask run starts after 10 s, and each later run starts 10 s after the
		// previous one ends, all on the scheduler's one thread.
		scheduler.scheduleWithFixedDelay(new KeepAliveTask(this), 10L, 10L, TimeUnit.SECONDS);
	}

	public boolean isConnected() {
		return sock != null && sock.isConnected();
	}

	/**
	 * Closes the socket, ignoring close errors, then stops the keep-alive task with shutdownNow,
	 * which also interrupts a run in progress.
	 */
	public void dispose() {
		if (sock != null) {
			try {
				if (!sock.isClosed()) {
					sock.close();
				}
			} catch (Exception e) {
			}
			sock = null;
		}
		if (scheduler != null) {
			scheduler.shutdownNow();
		}
	}

	private void write(String toWrite) {
		if (sock != null) {
			try {
				sock.getOutputStream().write(toWrite.getBytes());
				sock.getOutputStream().flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads and discards bytes while any are available without blocking. It returns early at end
	 * of stream or at a NUL byte; nothing is decoded or stored.
	 */
	public void readinfinite() throws IOException {
		if (sock != null) {
				while (sock.getInputStream().available() > 0) {
					try {
						int c = 0;
						c = sock.getInputStream().read();
						if (c == -1 || c == 0) {
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return;
			}
	}

	public void read() {
		if (sock != null) {
			try {
				// available() counts only bytes readable without blocking, so the drain stops when
				// the buffer is empty. Reads inside a frame still block until that frame's bytes
				// arrive.
				while (sock.getInputStream().available() > 0) {

					int messageLength = 5;
					StringBuilder builder = new StringBuilder();
					int c = 0;
					// the first four characters carry the message length; a NUL byte ends the message
					for (int i = 0; i <= messageLength; i++) {
						c = sock.getInputStream().read();
						if (c == -1 || c == 0 ) {
							break;
						} else {
							builder.append((char) c);

							if (builder.toString().length() == 4) {
								// Four characters give the length. For example, "0020" sets
								// messageLength to 20, so up to 21 characters are read unless a
								// NUL or end of stream comes first. A non-numeric prefix throws
								// and ends the whole read; any exception is printed, not rethrown.
								messageLength = Integer.parseInt(builder.toString());
							}
						}
					}
					if (!StringUtils.isEmpty(builder.toString())) {
						System.out.println("NewMID readed: " + builder.toString());
						MID newMID = new MID(builder.toString().getBytes(), false);
						readedMessages.put(newMID.getMID(), newMID);
						String midToAck = this.getMIDtoAckIfExists(newMID.getMID());
						if (midToAck != null) {
							// Uses the same ack rule as the serial reader: an ack is sent only if
							// a variable lists a MID to ack, with the revision taken for the
							// received MID.
							sendAck(midToAck, revisionMap.get(newMID.getMID()));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private String getMIDtoAckIfExists(String mid) {

		for (OpenprotocolVariable var : vars) {
			if (var.getMID().equals(mid) && !StringUtils.isEmpty(var.getMIDToAck())) {
				return var.getMIDToAck();
			}
		}
		return null;
	}

	public void sendAck(String mid, Short revision) throws IOException {
		System.out.println("Invio ack " + MIDUtils.generateRequestMID(mid, revision, false).toStringMID());
		write(MIDUtils.generateRequestMID(mid, revision, false).toStringMID());
	}
	
	/**
	 * Blocks on a write-then-read of one reply using the read framing, and echoes each received
	 * character to standard output.
	 */
	public MID makeGenericRequest(String toWrite) throws IOException {
		int messageLength = 5;
		StringBuilder builder = new StringBuilder();
		sock.getOutputStream().write(toWrite.getBytes());
		sock.getOutputStream().flush();

		int c = 0;
		for (int i = 0; i <= messageLength; i++) {
			c = sock.getInputStream().read();
			if (c == -1) {
				break;
			}
			System.out.print((char) c);
			if ((char) c == '\0') {
				break;
			} else {
				builder.append((char) c);

				if (builder.toString().length() == 4) {
					try {
						messageLength = Integer.parseInt(builder.toString());
					} catch (Exception e) {
						e.printStackTrace();
						// An unparsable length falls back to 99999, so the reply is read until a
						// NUL or end of stream instead of failing.
						messageLength = 99999;
					}
				}
			}
		}
		if (StringUtils.isEmpty(builder.toString())) {
			return null;
		} else {
			System.out.println("NewMID readed: " + builder.toString());
			return new MID(builder.toString().getBytes(), false);
		}
	}
	
	/**
	 * Unlike makeGenericRequest, NUL is not a terminator here: it is kept in the text and counted
	 * toward the length. A non-numeric length prefix throws NumberFormatException to the caller.
	 */
	public MID makeConnectionRequest(String toWrite) throws IOException {
		int messageLength = 5;
		StringBuilder builder = new StringBuilder();
		sock.getOutputStream().write(toWrite.getBytes());
		sock.getOutputStream().flush();

		int c = 0;
		for (int i = 0; i <= messageLength; i++) {
			c = sock.getInputStream().read();
			if (c == -1) {
				break;
			}
			builder.append((char) c);

			if (builder.toString().length() == 4) {
				messageLength = Integer.parseInt(builder.toString());
			}
		}
		if (StringUtils.isEmpty(builder.toString())) {
			return null;
		} else {
			System.out.println("NewMID readed: " + builder.toString());
			return new MID(builder.toString().getBytes(), false);
		}
	}

	/**
	 * Returns the live map that read fills.
	 */
	public Map<String, MID> getIncomingMessages() {
		
		return readedMessages;
	}
}
