/*
 * Keeps a protocol's SerialDevice, with its message handler, framing, timeout and retries, but
 * carries its byte stream over a loopback TCP socket to a test peer. initTransport opens a new
 * connection on every call, and closePort closes the current one. into() uses reflection to set
 * the device into the controller's field.
 */
package com.dranomex.weblogger.protocol.support;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.protocol.SerialDevice;
import com.dranomex.weblogger.protocol.message.ProtocolMessageHandler;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.serotonin.messaging.StreamTransport;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The protocol's own SerialDevice (message handler, framing, timeout and retries of the xcfg serial
 * port) with its byte stream carried by a loopback TCP connection to a fake device instead of a
 * serial port; a new connection per init, as the port is opened per poll.
 */
public class TcpSerialDevice extends SerialDevice {

	private final int peerPort;
	/**
	 * Replaced on each initTransport; it stays null until the first connection succeeds.
	 */
	private Socket socket;

	public TcpSerialDevice(SerialPort portSettings, ProtocolMessageHandler handler, int peerPort) {
		super(portSettings, handler);
		this.peerPort = peerPort;
	}

	/** Puts the device into the controller's field (the SerialDevice the controller would make). */
	public TcpSerialDevice into(Object owner, String field) throws Exception {
		// Searches only the owner's own class for the field, the same as FakeSerialLine.into.
		Field f = owner.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(owner, this);
		return this;
	}

	@Override
	protected void initTransport() throws ProtocolInitException {
		try {
			socket = new Socket(InetAddress.getLoopbackAddress(), peerPort);
			// Sets the transport field inherited from SerialDevice, so the handler's framing runs
			// over the socket streams.
			transport = new StreamTransport(socket.getInputStream(), socket.getOutputStream());
		} catch (Exception e) {
			throw new ProtocolInitException(e);
		}
	}

	@Override
	protected void closePort() {
		try {
			// Null when initTransport never ran or failed to connect; an error while closing is
			// ignored.
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
			// closing anyway
		}
	}
}
