/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * a growable FIFO of bytes, used to build and to parse the protocol telegrams.
 */

package com.serotonin.util.queue;

import java.nio.charset.Charset;
import java.util.Arrays;

public class ByteQueue {

	private byte[] queue;
	private int head;
	private int size;

	public ByteQueue() {
		this(64);
	}

	public ByteQueue(int initialCapacity) {
		queue = new byte[Math.max(initialCapacity, 1)];
	}

	public void push(int b) {
		ensureRoom(1);
		queue[(head + size) % queue.length] = (byte) b;
		size++;
	}

	public void push(byte b) {
		push((int) b);
	}

	public void push(byte[] b) {
		push(b, 0, b.length);
	}

	public void push(byte[] b, int offset, int length) {
		ensureRoom(length);
		for (int i = 0; i < length; i++) {
			queue[(head + size + i) % queue.length] = b[offset + i];
		}
		size += length;
	}

	/**
	 * Appends the content of another queue (left unchanged).
	 */
	public void push(ByteQueue other) {
		push(other.peekAll());
	}

	/**
	 * Removes and returns the first byte.
	 */
	public byte pop() {
		if (size == 0) {
			throw new ArrayIndexOutOfBoundsException("ByteQueue is empty");
		}
		byte b = queue[head];
		head = (head + 1) % queue.length;
		size--;
		return b;
	}

	/**
	 * Removes the first byte and returns it unsigned (0..255).
	 */
	public int popU1B() {
		return pop() & 0xFF;
	}

	/**
	 * Removes and returns everything.
	 */
	public byte[] popAll() {
		byte[] all = peekAll();
		clear();
		return all;
	}

	/**
	 * Removes length bytes and decodes them with the charset.
	 */
	public String popString(int length, Charset charset) {
		if (length > size) {
			throw new ArrayIndexOutOfBoundsException("Requested " + length + " bytes, queue holds " + size);
		}
		byte[] b = new byte[length];
		for (int i = 0; i < length; i++) {
			b[i] = pop();
		}
		return new String(b, charset);
	}

	/**
	 * Returns the byte at the index (0 = first) without removing it.
	 */
	public byte peek(int index) {
		if (index < 0 || index >= size) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return queue[(head + index) % queue.length];
	}

	/**
	 * Returns a copy of the content.
	 */
	public byte[] peekAll() {
		byte[] all = new byte[size];
		for (int i = 0; i < size; i++) {
			all[i] = queue[(head + i) % queue.length];
		}
		return all;
	}

	public int size() {
		return size;
	}

	public void clear() {
		head = 0;
		size = 0;
	}

	private void ensureRoom(int more) {
		if (size + more <= queue.length) {
			return;
		}
		byte[] bigger = new byte[Math.max(queue.length * 2, size + more)];
		for (int i = 0; i < size; i++) {
			bigger[i] = queue[(head + i) % queue.length];
		}
		queue = bigger;
		head = 0;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < size; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(String.format("%02x", peek(i) & 0xFF));
		}
		return sb.append(']').toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ByteQueue && Arrays.equals(peekAll(), ((ByteQueue) o).peekAll());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(peekAll());
	}
}
