/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * an open serial port (on jssc) seen as an input and an output stream.
 */

package com.serotonin.io.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jssc.SerialPort;

public class SerialPortProxy {

	private final SerialPort port;
	private final InputStream in;
	private final OutputStream out;

	SerialPortProxy(SerialPort port) {
		this.port = port;
		this.in = new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] b = new byte[1];
				return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				try {
					int n = Math.min(len, Math.max(port.getInputBufferBytesCount(), 1));
					byte[] data = port.readBytes(n);
					System.arraycopy(data, 0, b, off, data.length);
					return data.length;
				} catch (jssc.SerialPortException e) {
					throw new IOException(e);
				}
			}

			@Override
			public int available() throws IOException {
				try {
					return Math.max(port.getInputBufferBytesCount(), 0);
				} catch (jssc.SerialPortException e) {
					throw new IOException(e);
				}
			}
		};
		this.out = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				byte[] data = new byte[len];
				System.arraycopy(b, off, data, 0, len);
				try {
					port.writeBytes(data);
				} catch (jssc.SerialPortException e) {
					throw new IOException(e);
				}
			}
		};
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	SerialPort getPort() {
		return port;
	}
}
