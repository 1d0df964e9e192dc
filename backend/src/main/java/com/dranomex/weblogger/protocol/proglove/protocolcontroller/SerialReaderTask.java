/*
 * A background thread that keeps a serial port open and collects every non-empty string it reads
 * into a synchronized FIFO list. connect opens and configures the port, and the read loop appends
 * strings. A SerialPortException marks the task in error and closes the port, and the outer loop
 * then reconnects. Other threads poll isInError and take strings with consumeBarcode, while
 * stopSerialReaderTask ends both loops.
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
	/**
	 * Checked by both loops in run; once it is true, the thread closes the port and ends.
	 */
	private boolean stopped = false;
	
	public SerialReaderTask(Port portSettings) {
		this.portSettings = portSettings;
		this.readedBarcodes = Collections.synchronizedList(new ArrayList<String>());
	}
	
	public void stopSerialReaderTask() {
		this.stopped = true;
	}
	
	public boolean isInError() {
		return this.error;
	}
	
	/**
	 * Removes and returns the oldest string while holding the list's own monitor, or returns null
	 * when nothing is queued, which ends the controller's drain loop.
	 */
	public String consumeBarcode() {
		synchronized (readedBarcodes) {
			if (!readedBarcodes.isEmpty()) return readedBarcodes.remove(0);
			else return null;
		}
	}
	
	private void connect() throws SerialPortException {
		// A port is built only when none exists; after a failure run sets serialPort to null, so
		// this reopens it.
		if (serialPort == null) {
			serialPort = new SerialPort(((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getPortName());
			serialPort.openPort();
			serialPort.setParams(((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getBaudRate(), ((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getDataBits(), ((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getStopBits(), ((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getParity());
			if (!serialPort.isOpened()) serialPort.openPort();
			// The error flag clears only after opening the port and setting its parameters
			// succeeded.
			this.error = false;
		}
	}
	
	@Override
	public void run() {
		while (!stopped) {
			try {
				connect();
				while (!stopped){
					String readedBarcode = serialPort.readString();
					// Strings that are only a carriage return or only a line feed are dropped.
					if (!StringUtils.isEmpty(readedBarcode) && !readedBarcode.equals("\r") && !readedBarcode.equals("\n")) readedBarcodes.add(readedBarcode);
				}
			} catch (SerialPortException e) {
				this.error = true;
				logger.error("Errore durante la lettura dalla porta seriale " + serialPort.getPortName());
				try {
					serialPort.purgePort(SerialPort.PURGE_TXABORT);
					serialPort.purgePort(SerialPort.PURGE_RXABORT);
					serialPort.closePort();
				} catch (SerialPortException e1) {
					logger.error(e1.getMessage());
				}
				// Nulling the port makes the next connect build a fresh one.
				serialPort = null;
			}
		}
		if (serialPort != null) {
			try {
				serialPort.closePort();
			} catch (SerialPortException e) {
				logger.error(e.getMessage());
			}
			serialPort = null;
		}
	}
}
