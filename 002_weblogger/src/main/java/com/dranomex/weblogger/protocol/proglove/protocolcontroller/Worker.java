/*
 * Reads a serial port on its own thread and collects every string read into a shared Vector, which
 * callers read with getmessage and trim with removeMessage. run keeps looping while errore is 1:
 * it opens the port, reads until any failure, then purges and closes the port and tries again.
 * erroreconnessione, returned by geterrore, reports whether the port could be opened.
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
	private int errore = 0;
	private int erroreconnessione = 0;

	public Worker(Port portSettings, Device device, int requestDelay) {
		this.portSettings = portSettings;
		this.device = device;
		this.requestDelay = requestDelay;
		lock = new ReentrantLock();
		vec = new Vector<String>();
	}

	/**
	 * Returns 1 from the start of run until the port is open, and again after a failed open; a
	 * later read failure alone does not set it back to 1.
	 */
	public int geterrore() {
		return erroreconnessione;
	}

	public Lock getlock() {
		return lock;
	}

	/**
	 * Returns the live Vector, not a copy, or null when it is empty; a caller holding getlock
	 * stops run from adding while it works on it.
	 */
	public Vector<String> getmessage() {
		if (vec.size() <= 0) {
			return null;
		} else {
			return vec;
		}
	}

	/**
	 * Removes only the first element equal to message.
	 */
	public void removeMessage(String message) {
		vec.remove(message);
	}

	@Override
	public void run() {

		errore = 1;
		erroreconnessione = 1;

		while (errore == 1) {

			try {
				if (serialPort == null) {
					serialPort = new SerialPort(((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings)
							.getPortName());
					serialPort.openPort();
					serialPort.setParams(((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getBaudRate(),
							((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getDataBits(),
							((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getStopBits(),
							((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getParity());
				}

				if (!serialPort.isOpened()) {
					serialPort.openPort();
				}

				// legge il num di byte in ingresso
				serialPort.getInputBufferBytesCount();

				// errore = 0 , nessun errore di connessione
				errore = 0;
				erroreconnessione = 0;

				try {
					while (true) {
						actual = null;
						actual = serialPort.readString();

						if (actual == null) {
							// When nothing was read, the thread waits requestDelay milliseconds
							// before polling again.
							Thread.sleep(requestDelay);
							continue;
						}
						lock.lock();
						vec.add(actual);
						lock.unlock();
					}
				} catch (Exception e) {
					// Any read failure, including an interrupted sleep, ends the read loop and
					// sends the outer loop back to reopening the port.
					errore = 1; // per riattivare connessione
					try {
						serialPort.purgePort(1);
						serialPort.purgePort(2);
						serialPort.closePort();
					} catch (SerialPortException e1) {
					}
					serialPort = null; // riattivo la connessione
				}

			} catch (SerialPortException e) {
				try {
					// The exception is caught at once by the next catch, so a failed open only
					// sets both flags and resets the port.
					throw new ProtocolInitException(e);
				} catch (ProtocolInitException e1) {
					errore = 1; // per riattivare connessione
					erroreconnessione = 1;
					try {
						serialPort.purgePort(1);
						serialPort.purgePort(2);
						serialPort.closePort();
					} catch (SerialPortException e2) {
					}
					serialPort = null; // riattivo la connessione
				}
			}

		}
	}
}
