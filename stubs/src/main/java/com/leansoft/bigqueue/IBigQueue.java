/*
 * Stand-in for the BigQueue library (com.leansoft.bigqueue, not served): a persistent FIFO queue
 * of byte arrays.
 */

package com.leansoft.bigqueue;

import java.io.Closeable;
import java.io.IOException;

public interface IBigQueue extends Closeable {

	void enqueue(byte[] data) throws IOException;

	/** removes and returns the head, or null when empty */
	byte[] dequeue() throws IOException;

	/** returns the head without removing it, or null when empty */
	byte[] peek() throws IOException;

	long size();

	boolean isEmpty();

	void removeAll() throws IOException;

	/** frees the disk space of the elements already taken */
	void gc() throws IOException;
}
