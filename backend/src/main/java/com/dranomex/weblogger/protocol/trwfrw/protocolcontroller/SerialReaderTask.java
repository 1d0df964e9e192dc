/*
 * Runs as its own thread that keeps a serial port open and puts each text chunk read from it into
 * a synchronized queue. Another thread takes items from that queue one at a time with
 * consumeBarcode. The run loop keeps going until stopSerialReaderTask sets the stop flag. A port
 * error marks the task as in error, drops the port and lets the outer loop connect again.
 */
package com.dranomex.weblogger.protocol.trwfrw.protocolcontroller;

import com.dranomex.weblogger.schema.xcfg.Port;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe delegata alla gestione della lettura dalla porta seriale, una volta
 * ricevuto un barcode questo viene messo nel buffer dei barcodeLetti cosi che
 * poi possa essere letto dal controller del protocollo
 * 
 *
 */
public class SerialReaderTask extends Thread {
	private static final Logger logger = LoggerFactory.getLogger(SerialReaderTask.class);

	private SerialPort serialPort;
	private List<String> readedBarcodes;
	private Port portSettings = null;

	private boolean error = false;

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
	 * Takes items in arrival order and returns null when the queue is empty; the explicit lock
	 * keeps the emptiness check and the removal together.
	 */
	public String consumeBarcode() {
		String readedBarcode = null;
		synchronized (this.readedBarcodes) {
			if (!this.readedBarcodes.isEmpty()) {
				readedBarcode = this.readedBarcodes.remove(0);
			}
		}
		return readedBarcode;
	}

	private void connect() throws SerialPortException {
		// Does nothing while a port object exists, so only the first call and calls after an error
		// open and configure a port, and a successful setup clears the error flag.
		if (serialPort == null) {
			this.serialPort = new SerialPort(
					((com.dranomex.weblogger.schema.xcfg.SerialPort) this.portSettings).getPortName());
			this.serialPort.openPort();
			this.serialPort.setParams(
					((com.dranomex.weblogger.schema.xcfg.SerialPort) this.portSettings).getBaudRate(),
					((com.dranomex.weblogger.schema.xcfg.SerialPort) this.portSettings).getDataBits(),
					((com.dranomex.weblogger.schema.xcfg.SerialPort) this.portSettings).getStopBits(),
					((com.dranomex.weblogger.schema.xcfg.SerialPort) this.portSettings).getParity());
			if (!this.serialPort.isOpened()) {
				this.serialPort.openPort();
			}
			this.error = false;
		}
	}

	@Override
	public void run() {
		while (!this.stopped) {
			try {
				this.connect();
				while (!this.stopped) {
					String readedBarcode = serialPort.readString();
					// Empty reads and chunks that are exactly one carriage return or line feed are
					// dropped; any other chunk is queued as read, without joining or trimming.
					if (!StringUtils.isEmpty(readedBarcode) && !readedBarcode.equals("\r")
							&& !readedBarcode.equals("\n")) {
						this.readedBarcodes.add(readedBarcode);
					}
				}
			} catch (SerialPortException e) {
				this.error = true;
				logger.error("Errore durante la lettura dalla porta seriale " + this.serialPort.getPortName());
				try {
					this.serialPort.purgePort(1);
					this.serialPort.purgePort(2);
					this.serialPort.closePort();
				} catch (SerialPortException e1) {
					logger.error(e1.getMessage());
				}
				// Clearing the reference makes the next connect build a fresh port.
				this.serialPort = null;
			}
		}
	}
}
