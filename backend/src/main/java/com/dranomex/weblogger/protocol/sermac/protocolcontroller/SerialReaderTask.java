/*
 * Runs a background thread that reads strings from a serial port and queues them for consumers.
 * run keeps a port open through connect and adds each non-empty chunk to a list. On a port error
 * it sets the error flag, purges and closes the port, and drops it so the next pass of the outer
 * loop reconnects. consumeBarcode takes entries oldest first, and both it and the reader lock on
 * this object. stopSerialReaderTask ends both loops after the current pass.
 */
package com.dranomex.weblogger.protocol.sermac.protocolcontroller;

import com.dranomex.weblogger.schema.xcfg.Port;

import java.util.ArrayList;
import java.util.List;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialReaderTask extends Thread {
	private final static Logger logger = LoggerFactory
			.getLogger(SerialReaderTask.class);

	private Port portSettings;
	private SerialPort serialPort;
	private boolean error;
	private List<String> readedBarcodes;
	private boolean stopped = false;

	public SerialReaderTask(Port portSettings) {
		error = false;

		this.portSettings = portSettings;
		readedBarcodes = new ArrayList<String>();
	}

	public void stopSerialReaderTask() {
		stopped = true;
	}

	public boolean isInError() {
		return error;
	}

	public synchronized String consumeBarcode() {
		if (!readedBarcodes.isEmpty()) {
			return readedBarcodes.remove(0);
		}

		return null;
	}

	/**
	 * Does nothing while a port is held. portSettings must be the serial-port subtype, since every
	 * setting is read through that cast.
	 */
	private void connect() throws SerialPortException {
		if (serialPort == null) {
			serialPort = new SerialPort(
					((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings)
							.getPortName());

			serialPort.openPort();
			serialPort
					.setParams(
							((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings)
									.getBaudRate(),
							((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings)
									.getDataBits(),
							((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings)
									.getStopBits(),
							((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings)
									.getParity());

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

					// Only chunks that are exactly "\r" or "\n" are dropped; a chunk such as
					// "123\r\n" is queued as it is.
					if (!StringUtils.isEmpty(readedBarcode)
							&& !readedBarcode.equals("\r")
							&& !readedBarcode.equals("\n")) {
						synchronized (this) {
							readedBarcodes.add(readedBarcode);
						}
					}
				}
			} catch (SerialPortException e) {
				error = true;
				logger.error("Errore durante la lettura dalla porta seriale "
						+ serialPort.getPortName());
				try {
					serialPort.purgePort(1);
					serialPort.purgePort(2);
				} catch (SerialPortException e1) {
					logger.error(e1.getMessage());
				}
				try {
					serialPort.closePort();
				} catch (SerialPortException e1) {
					logger.error(e1.getMessage());
				}
				serialPort = null;
			}
		}
	}

}
