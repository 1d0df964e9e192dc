/*
 * A runnable that reads strings from a serial port into a shared Vector and reconnects after
 * failures. run opens and configures the port, then loops forever. It appends each non-null read
 * while holding the lock and sleeps requestDelay ms after each empty read. Consumers take the lock
 * through getlock, read the Vector returned by getmessage and drop handled strings with
 * removeMessage. geterrore reports whether a connection attempt is pending or has failed.
 */
package com.dranomex.weblogger.protocol.proglove.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;

import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jssc.SerialPort;
import jssc.SerialPortException;

public class Worker implements Runnable {
	private Port portSettings;
	private Device device;
	private int requestDelay;
	private Lock lock;
	private SerialPort serialPort;
	private Vector<String> vec;
	private String actual;
	/**
	 * errore keeps the outer reconnect loop running while it is 1. erroreconnessione is what
	 * geterrore reports; it is 1 only while connecting or after a connection failure.
	 */
	private int errore = 0;
	private int erroreconnessione = 0;

	public Worker(Port portSettings, Device device, int requestDelay) {
		this.portSettings = portSettings;
		this.device = device;
		this.requestDelay = requestDelay;
		this.lock = new ReentrantLock();
		this.vec = new Vector<String>();
	}

	public int geterrore() {
		return this.erroreconnessione;
	}

	public Lock getlock() {
		return this.lock;
	}

	/**
	 * Returns the live Vector, not a copy, or null when it is empty; strings stay in it until
	 * removeMessage is called.
	 */
	public Vector<String> getmessage() {
		if (vec.size() > 0) {
			return vec;
		} else {
			return null;
		}
	}

	public void removeMessage(String message) {
		// Removes only the first string equal to message.
		this.vec.remove(message);
	}

	@Override
	public void run() {
		this.errore = 1;
		this.erroreconnessione = 1;
		while (this.errore == 1) {
			try {
				if (serialPort == null) {
					serialPort = new SerialPort(
							((com.dranomex.weblogger.schema.xcfg.SerialPort) this.portSettings).getPortName());
					serialPort.openPort();
					serialPort.setParams(
							((com.dranomex.weblogger.schema.xcfg.SerialPort) this.portSettings).getBaudRate(),
							((com.dranomex.weblogger.schema.xcfg.SerialPort) this.portSettings).getDataBits(),
							((com.dranomex.weblogger.schema.xcfg.SerialPort) this.portSettings).getStopBits(),
							((com.dranomex.weblogger.schema.xcfg.SerialPort) this.portSettings).getParity());

				}
				if (!serialPort.isOpened())
					serialPort.openPort();
				// The returned count is discarded; if this call throws SerialPortException, the
				// flags below stay at 1 and the outer handler resets the port.
				this.serialPort.getInputBufferBytesCount();
				this.errore = 0;
				this.erroreconnessione = 0;
				try {
					while (true) {
						this.actual = null;
						this.actual = this.serialPort.readString();
						// readString returns null when no bytes are waiting; the thread then waits
						// requestDelay ms and reads again.
						if (actual != null) {
							lock.lock();
							vec.add(actual);
							lock.unlock();
						} else {
							Thread.sleep(requestDelay);
						}
					}
				} catch (Exception e) {
					this.errore = 1;
					try {
						serialPort.purgePort(SerialPort.PURGE_TXABORT);
						serialPort.purgePort(SerialPort.PURGE_RXABORT);
						serialPort.closePort();
					} catch (SerialPortException e1) {

					}
					serialPort = null;
				}

			} catch (SerialPortException e) {
				try {
					// The exception is wrapped and caught at once, so only the handler below runs;
					// it sets both flags and resets the port.
					throw new ProtocolInitException(e);
				} catch (ProtocolInitException e1) {
					this.errore = 1;
					this.erroreconnessione = 1;
					try {
						serialPort.purgePort(SerialPort.PURGE_TXABORT);
						serialPort.purgePort(SerialPort.PURGE_RXABORT);
						serialPort.closePort();
					} catch (SerialPortException e2) {

					}
					serialPort = null;
				}
			}
		}
	}

}
