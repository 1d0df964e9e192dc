/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * a transport over an input and an output stream: a thread reads the input and hands the bytes to
 * its consumer (the MessageControl); writes go straight to the output.
 */

package com.serotonin.messaging;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamTransport implements Runnable {

	private final InputStream in;
	private final OutputStream out;
	private volatile DataConsumer consumer;
	private volatile boolean running;
	private int readDelay = 50;
	private Thread thread;

	public StreamTransport(InputStream in, OutputStream out) {
		this.in = in;
		this.out = out;
	}

	/**
	 * Pause in milliseconds between two polls of the input when nothing is available.
	 */
	public void setReadDelay(int readDelay) {
		this.readDelay = readDelay;
	}

	public void start(String threadName) {
		running = true;
		thread = new Thread(this, threadName);
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() {
		running = false;
		if (thread != null) {
			thread.interrupt();
		}
	}

	void setConsumer(DataConsumer consumer) {
		this.consumer = consumer;
	}

	void removeConsumer() {
		this.consumer = null;
	}

	void write(byte[] data) throws IOException {
		synchronized (out) {
			out.write(data);
			out.flush();
		}
	}

	@Override
	public void run() {
		byte[] buf = new byte[1024];
		while (running) {
			try {
				if (in.available() > 0) {
					int n = in.read(buf);
					if (n < 0) {
						break;
					}
					DataConsumer c = consumer;
					if (c != null && n > 0) {
						c.data(buf, n);
					}
				} else {
					Thread.sleep(Math.max(readDelay, 1));
				}
			} catch (InterruptedException e) {
				break;
			} catch (IOException e) {
				DataConsumer c = consumer;
				if (c != null && running) {
					c.handleIOException(e);
				}
				if (running) {
					try {
						Thread.sleep(Math.max(readDelay, 1));
					} catch (InterruptedException ie) {
						break;
					}
				}
			}
		}
	}
}
