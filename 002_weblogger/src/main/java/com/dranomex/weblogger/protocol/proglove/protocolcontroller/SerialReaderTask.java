/*
 * Runs a background thread that reads text from a serial port and queues each non-blank chunk as a
 * barcode for another thread to take with consumeBarcode. The run loop opens the port and reads
 * until stopped. On a port error it flags the error, closes the port and reopens it on the next
 * pass. A good connect clears the error flag again.
 */
package com.dranomex.weblogger.protocol.proglove.protocolcontroller;

import com.dranomex.weblogger.schema.xcfg.Port;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialReaderTask extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(SerialReaderTask.class);

	private Port portSettings;

	private SerialPort serialPort;

	private List<String> readedBarcodes;

	private boolean error = false;

	private volatile boolean stopped = false;

	public SerialReaderTask(Port portSettings) {
		this.portSettings = portSettings;
		// filled by this thread, consumed by the poller thread
		readedBarcodes = Collections.synchronizedList(new ArrayList<>());
	}

	public void stopSerialReaderTask() {
		stopped = true;
	}

	public boolean isInError() {
		return error;
	}

	/**
	 * Takes the oldest barcode first, or returns null when none is queued, which ends the
	 * consumer's drain loop.
	 */
	public String consumeBarcode() {
		if (!readedBarcodes.isEmpty()) {
			return readedBarcodes.remove(0);
		}
		return null;
	}

	private void connect() throws SerialPortException {
		// Only builds the port when the last one was discarded, so a live connection is reused
		// across passes.
		if (serialPort == null) {
			serialPort = new SerialPort(((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getPortName());
			serialPort.openPort();
			serialPort.setParams(((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getBaudRate(),
					((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getDataBits(),
					((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getStopBits(),
					((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getParity());
			if (!serialPort.isOpened()) {
				serialPort.openPort();
			}
			error = false;
		}
	}

	@Override
	public void run() {
		while (!stopped) {
			try {
				connect();
				while (!stopped) {
					String readedBarcode = serialPort.readString();
					// A read may return nothing or just a single line ending; those are not
					// queued, so only real data reaches the consumer.
					if (!StringUtils.isEmpty(readedBarcode) && !readedBarcode.equals("\r") && !readedBarcode.equals("\n")) {
						readedBarcodes.add(readedBarcode);
					}
				}
			} catch (SerialPortException e) {
				error = true;
				logger.error("Errore durante la lettura dalla porta seriale " + serialPort.getPortName());
				try {
					serialPort.purgePort(1);
					serialPort.purgePort(2);
					serialPort.closePort();
				} catch (SerialPortException e1) {
					logger.error(e1.getMessage());
				}
				// Nulling the port makes the next connect open a fresh one with the configured
				// parameters.
				serialPort = null;
			}
		}
		if (serialPort != null) {
			try {
				// Closes the port once the stop flag ends the outer loop.
				serialPort.closePort();
			} catch (SerialPortException e) {
				logger.error(e.getMessage());
			}
			serialPort = null;
		}
	}
}
