/*
 * Talks to a device over a jssc serial port configured from the given settings. connect opens the
 * port and applies its baud rate, data bits, stop bits and parity. read drains the input buffer
 * frame by frame, keeps the newest MID per MID string in readedMessages, and sends an ack when a
 * configured variable asks for one. makeGenericRequest and makeConnectionRequest write a request
 * and then read one reply frame in the calling thread. dispose purges and closes the port and sets
 * it to null, after which read and write do nothing.
 */
package com.dranomex.weblogger.protocol.openprotocol.protocolcontroller;

import com.dranomex.weblogger.protocol.openprotocol.protocolcontroller.beans.MID;
import com.dranomex.weblogger.protocol.openprotocol.schema.xmod.OpenprotocolVariable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialManager {

	private static final Logger logger = LoggerFactory.getLogger(SerialManager.class);

	
	private SerialPort serialPort;
	
	private com.dranomex.weblogger.schema.xcfg.SerialPort settings;
	
	/**
	 * Subscription variables come first, then request variables. getMIDtoAckIfExists scans them in
	 * this order, so for a MID listed twice the first entry with a non-empty MIDToAck wins.
	 */
	List<OpenprotocolVariable> vars;
	
	private Map<String, Short> revisionMap;
	
	/**
	 * Holds the latest received frame for each MID string; a newer frame with the same MID
	 * replaces the older one. getIncomingMessages hands out this same map.
	 */
	private Map<String, MID> readedMessages;

	public SerialManager(com.dranomex.weblogger.schema.xcfg.SerialPort settings, List<OpenprotocolVariable> subscriptionMIDs, List<OpenprotocolVariable> requestMIDs, Map<String, Short> revisionMap) {
		this.settings = settings;
		vars = new ArrayList<>();
		this.revisionMap = revisionMap;
		readedMessages = new HashMap<String, MID>();
		vars.addAll(subscriptionMIDs);
		vars.addAll(requestMIDs);
		// The port object is created only here; connect opens it and dispose sets it to null.
		serialPort = new SerialPort(settings.getPortName());
	}

	public void startKeepAliveTask() {
	}

	public void connect() throws SerialPortException {
		// The port is opened and its parameters set only when it is closed, so calling connect
		// again keeps the current parameters.
		if (!serialPort.isOpened()) {
			serialPort.openPort();
			serialPort.setParams(settings.getBaudRate(), settings.getDataBits(), settings.getStopBits(), settings.getParity());
		}
	}

	public boolean isConnected() {
		return serialPort != null && serialPort.isOpened();
	}

	public void dispose() {
		if (serialPort != null) {
			// Each jssc purge flag (1 TX abort, 2 RX abort, 4 TX clear, 8 RX clear) is tried on
			// its own, so one failure still lets the remaining purges and the close run.
			try {
				serialPort.purgePort(1);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			try {
				serialPort.purgePort(2);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			try {
				serialPort.purgePort(4);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			try {
				serialPort.purgePort(8);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
			try {
				serialPort.closePort();
			} catch (Exception e) {
			}
			serialPort = null;
		}
	}

	private void write(String toWrite) {
		if (serialPort != null) {
			try {
				// Failures are printed and swallowed, so callers such as sendAck never see a write
				// error.
				serialPort.writeBytes(toWrite.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void read() throws SerialPortException {
		if (serialPort != null) {
			try {
				// Keeps decoding frames while bytes are buffered; any byte left after one frame
				// starts the next frame.
				while (serialPort.getInputBufferBytesCount() > 0) {
					int messageLength = 5;
					StringBuilder builder = new StringBuilder();
					int c = 0;
					// byte 3 ends the frame, byte 2 is skipped; the first five characters carry the length
					for (int i = 0; i <= messageLength; i++) {
						// Waits up to 1000 ms for each byte. A timeout throws, is caught at the
						// end of the method and ends the whole drain, dropping the partial frame.
						byte[] ch = serialPort.readBytes(1, 1000);
						c = ch[0];
						if (c == 3 ) {
							break;
						} else if (c == 2) {
							i--;
						} else {
							builder.append(new String(ch));

							if (builder.toString().length() == 5) {
								// Once five characters are in, they become the length and the loop
								// bound. For example, "00240" sets messageLength to 24, so at most
								// 25 counted characters are read unless byte 3 comes first.
								// Non-digits throw NumberFormatException, which also ends read.
								messageLength = Integer.parseInt(builder.toString());
							}
						}
					}
					if (!StringUtils.isEmpty(builder.toString())) {
						System.out.println("NewMID readed: " + builder.toString());
						MID newMID = new MID(builder.toString().getBytes(), true);
						readedMessages.put(newMID.getMID(), newMID);
						// An ack is sent only when a configured variable for this MID names a MID
						// to ack. The revision is looked up by the received MID, not the ack MID,
						// and is null if the map lacks that MID.
						String midToAck = this.getMIDtoAckIfExists(newMID.getMID());
						if (midToAck != null) {
							sendAck(midToAck, revisionMap.get(newMID.getMID()));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first configured MIDToAck for the given MID, or null when no variable matches or
	 * every match leaves it empty.
	 */
	private String getMIDtoAckIfExists(String mid) {

		for (OpenprotocolVariable var : vars) {
			if (var.getMID().equals(mid) && !StringUtils.isEmpty(var.getMIDToAck())) {
				return var.getMIDToAck();
			}
		}
		return null;
	}

	public void sendAck(String mid, Short revision) throws IOException {
		System.out.println("Invio ack " + MIDUtils.generateRequestMID(mid, revision, true).toStringMID());
		write(MIDUtils.generateRequestMID(mid, revision, true).toStringMID());
	}
	
	/**
	 * Uses the same framing as read, but the reply is returned, not stored or acked. A timeout or
	 * a bad length ends the loop, and whatever was collected still becomes a MID; null means
	 * nothing arrived.
	 */
	public MID makeGenericRequest(String toWrite) throws SerialPortException {
		
		int messageLength = 5;
		System.out.println("Scrivo:" + toWrite);
		StringBuilder builder = new StringBuilder();
		serialPort.writeBytes(toWrite.getBytes());

		for (int i = 0; i <= messageLength; i++) {
			byte[] c = null;
			try {
				c = serialPort.readBytes(1, 1000);
				if (c[0] == 3 ) {
					break;
				} else if (c[0] == 2) {
					i--;
				} else {
					
					builder.append(new String(c));
					if (builder.toString().length() == 5) {
						messageLength = Integer.parseInt(builder.toString());
					}
				}
			} catch (Exception e) {
				break;
			}

		}
		if (StringUtils.isEmpty(builder.toString())) {
			return null;
		} else {
			System.out.println("NewMID readed: " + builder.toString());
			return new MID(builder.toString().getBytes(), true);
		}
	}
	
	/**
	 * Performs the same write-then-read exchange as makeGenericRequest and returns the first reply
	 * frame, or null if nothing arrived.
	 */
	public MID makeConnectionRequest(String toWrite) throws SerialPortException {
		
		int messageLength = 5;
		System.out.println("Scrivo:" + toWrite);
		StringBuilder builder = new StringBuilder();
		serialPort.writeBytes(toWrite.getBytes());

		for (int i = 0; i <= messageLength; i++) {
			byte[] c = null;
			try {
				c = serialPort.readBytes(1, 1000);
				if (c[0] == 3 ) {
					break;
				} else if (c[0] == 2) {
					i--;
				} else {
					
					builder.append(new String(c));
					if (builder.toString().length() == 5) {
						messageLength = Integer.parseInt(builder.toString());
					}
				}
			} catch (Exception e) {
				break;
			}

		}
		if (StringUtils.isEmpty(builder.toString())) {
			return null;
		} else {
			System.out.println("NewMID readed: " + builder.toString());
			return new MID(builder.toString().getBytes(), true);
		}
	}

	/**
	 * Returns the live map, so entries added by later read calls appear in it.
	 */
	public Map<String, MID> getIncomingMessages() {
		
		return readedMessages;
	}
}
