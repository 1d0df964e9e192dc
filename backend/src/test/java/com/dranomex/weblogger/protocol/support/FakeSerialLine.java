/*
 * Replaces a jssc SerialPort with an in-memory line that opens no hardware. Every write is
 * recorded and passed to a device function. The function's answer, if any, is appended to an input
 * buffer before writeBytes returns, and push() lets a device send bytes later, from another
 * thread. The read methods take bytes from the front of that buffer and never block. into() uses
 * reflection to set the line into a controller field in place of the port the controller would
 * open itself.
 */
package com.dranomex.weblogger.protocol.support;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import jssc.SerialPort;

/**
 * A serial line with a fake device at the other end, for the jssc-based protocols: what the
 * controller writes goes to the device function, whose answer (if any) becomes readable input;
 * input the device sends by itself is queued with {@link #push}. No hardware port is opened.
 */
public class FakeSerialLine extends SerialPort {

	/**
	 * Receives each written request and returns the bytes to queue as the answer, or null for no
	 * immediate answer.
	 */
	private final Function<byte[], byte[]> device;
	/**
	 * Pending input; every access goes through synchronized methods, so pushes from other threads
	 * and reads do not interleave.
	 */
	private final ByteArrayOutputStream input = new ByteArrayOutputStream();
	private volatile boolean open;
	/**
	 * A copy of every buffer passed to writeBytes, in write order.
	 */
	public final List<byte[]> written = new CopyOnWriteArrayList<byte[]>();

	public FakeSerialLine(String portName, Function<byte[], byte[]> device) {
		super(portName);
		this.device = device;
	}

	/** Puts the line into the controller's field (the port the controller would open itself). */
	public FakeSerialLine into(Object owner, String field) throws Exception {
		// getDeclaredField searches only the owner's own class, so the field must be declared
		// there and not in a superclass.
		Field f = owner.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(owner, this);
		return this;
	}

	public synchronized void push(byte[] bytes) {
		input.writeBytes(bytes);
	}

	public void push(String text) {
		push(text.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * Removes up to max bytes from the front and keeps the rest; with 10 bytes queued and max 4,
	 * it returns the first 4 and leaves 6. An empty buffer gives an empty array, not null.
	 */
	private synchronized byte[] take(int max) {
		byte[] all = input.toByteArray();
		int n = Math.min(max, all.length);
		input.reset();
		input.write(all, n, all.length - n);
		return Arrays.copyOf(all, n);
	}

	@Override
	public boolean openPort() {
		open = true;
		return true;
	}

	@Override
	public boolean isOpened() {
		return open;
	}

	@Override
	public boolean closePort() {
		open = false;
		return true;
	}

	/**
	 * Line settings are accepted and ignored.
	 */
	@Override
	public boolean setParams(int baudRate, int dataBits, int stopBits, int parity) {
		return true;
	}

	@Override
	public boolean setParams(int baudRate, int dataBits, int stopBits, int parity, boolean rts, boolean dtr) {
		return true;
	}

	@Override
	public boolean purgePort(int flags) {
		return true;
	}

	@Override
	public synchronized int getInputBufferBytesCount() {
		return input.size();
	}

	@Override
	public boolean writeBytes(byte[] buffer) {
		// The buffer is cloned, so a caller reusing its array cannot change what was recorded.
		written.add(buffer.clone());
		byte[] answer = device.apply(buffer);
		if (answer != null) {
			push(answer);
		}
		return true;
	}

	@Override
	public boolean writeString(String string) {
		// Uses the platform default charset, whereas push(String) always uses ISO-8859-1.
		return writeBytes(string.getBytes());
	}

	@Override
	public byte[] readBytes() {
		// Returns null when nothing is queued, and otherwise everything that is queued.
		return getInputBufferBytesCount() == 0 ? null : take(Integer.MAX_VALUE);
	}

	@Override
	public byte[] readBytes(int byteCount) {
		return take(byteCount);
	}

	@Override
	public byte[] readBytes(int byteCount, int timeout) {
		// The timeout is ignored: it returns at once with fewer bytes, or none, when fewer are
		// queued.
		return take(byteCount);
	}

	@Override
	public String readString() {
		byte[] b = readBytes();
		return b == null ? null : new String(b);
	}

	@Override
	public String readString(int byteCount) {
		return new String(take(byteCount));
	}

	@Override
	public String readString(int byteCount, int timeout) {
		return new String(take(byteCount));
	}
}
