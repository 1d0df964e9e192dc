/*
 * Stand-in for the BigQueue library (com.leansoft.bigqueue, not served): the queue keeps one file per
 * element in <dir>/<name>/, named by its sequence number, so its content survives a restart.
 */

package com.leansoft.bigqueue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Unlike the BigQueue library, which packs elements into memory-mapped page files and frees the
 * consumed pages only in gc(), this class gives each element its own file and deletes that file on
 * dequeue.
 */
public class BigQueueImpl implements IBigQueue {

	private static final String SUFFIX = ".dat";

	private final File dir;
	private long head;
	private long tail;

	public BigQueueImpl(String queueDir, String queueName) throws IOException {
		this.dir = new File(queueDir, queueName);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create the queue folder " + dir);
		}
		long min = Long.MAX_VALUE;
		long max = -1;
		File[] files = dir.listFiles((d, n) -> n.endsWith(SUFFIX));
		if (files != null) {
			for (File f : files) {
				try {
					long n = Long.parseLong(f.getName().substring(0, f.getName().length() - SUFFIX.length()));
					min = Math.min(min, n);
					max = Math.max(max, n);
				} catch (NumberFormatException e) {
					// not an element of the queue
				}
			}
		}
		head = max < 0 ? 0 : min;
		tail = max + 1;
	}

	private File file(long n) {
		return new File(dir, String.format("%019d", n) + SUFFIX);
	}

	@Override
	public synchronized void enqueue(byte[] data) throws IOException {
		File tmp = new File(dir, "enqueue.tmp");
		Files.write(tmp.toPath(), data);
		Files.move(tmp.toPath(), file(tail).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		tail++;
	}

	@Override
	public synchronized byte[] dequeue() throws IOException {
		byte[] data = peek();
		if (data != null) {
			Files.deleteIfExists(file(head).toPath());
			head++;
		}
		return data;
	}

	@Override
	public synchronized byte[] peek() throws IOException {
		while (head < tail) {
			File f = file(head);
			if (f.exists()) {
				return Files.readAllBytes(f.toPath());
			}
			// a hole left by a crash between write and rename: skip it
			head++;
		}
		return null;
	}

	@Override
	public synchronized long size() {
		return tail - head;
	}

	@Override
	public synchronized boolean isEmpty() {
		return tail <= head;
	}

	@Override
	public synchronized void removeAll() throws IOException {
		for (long n = head; n < tail; n++) {
			Files.deleteIfExists(file(n).toPath());
		}
		head = 0;
		tail = 0;
	}

	@Override
	public void gc() throws IOException {
		// the files of the elements taken are deleted at once: nothing left to free
	}

	@Override
	public void close() throws IOException {
		// every change is already on disk
	}
}
