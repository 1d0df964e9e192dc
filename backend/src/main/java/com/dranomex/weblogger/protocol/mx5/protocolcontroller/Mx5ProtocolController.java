/*
 * Reads device values over a serial port. init() opens the port and configures it from the serial
 * port settings. readData() writes each variable's ASCII command and takes one character of the
 * reply as the value. cleanup() aborts pending transfers and closes the port. init() must run
 * first, since serialPort is set only there.
 */
package com.dranomex.weblogger.protocol.mx5.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.mx5.schema.xmod.Mx5Variable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Mx5ProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(Mx5ProtocolController.class);
	private SerialPort serialPort;

	public Mx5ProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			// open serial port
			serialPort = new SerialPort(((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getPortName());
			serialPort.openPort();
			// set port parameters
			serialPort.setParams( 
					((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getBaudRate(),
					((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getDataBits(),
					((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getStopBits(),
					((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getParity());
			serialPort.getInputBufferBytesCount();

		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));

			// Aborts pending transfers and closes the port before the failure is rethrown as
			// ProtocolInitException.
			try {
				serialPort.purgePort(SerialPort.PURGE_TXABORT);
				serialPort.purgePort(SerialPort.PURGE_RXABORT);
				serialPort.closePort();
			} catch (SerialPortException e1) {
				logger.error(e1.getMessage());
			}
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		try {
			// Same purge-then-close order as the init() failure path; errors are only logged.
			serialPort.purgePort(SerialPort.PURGE_TXABORT);
			serialPort.purgePort(SerialPort.PURGE_RXABORT);
			serialPort.closePort();
		} catch (SerialPortException e) {
			logger.error("errore nelle operazioni di chiusura della connessione sulla porta seriale");
		}

	}

	@Override
	public void onWebloggerRestart() {
		// Only the base class behaviour runs; the port is left as it is.
		super.onWebloggerRestart();

	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());

		for (Variable var : variablesToRead) {
			try {
				Mx5Variable mx5Var = (Mx5Variable) var;

				// If the write returns false the error is logged and the variable gets no entry,
				// unlike exceptions, which add a null entry.
				if (serialPort.writeString(mx5Var.getAscii())) {

					// Waits up to the port timeout for the reply's first 5 characters, the ones read below.
					String read = serialPort.readString(5, portSettings.getTimeout());
					// The fifth character (index 4) is the value: a reply "ABCD7" gives "7".
					String IID = read.substring(4, 5);

					switch (mx5Var.getReturnDataType()) {
					case NUMERIC:
						// A non-digit character makes BigDecimal throw NumberFormatException,
						// which becomes a null reading below.
						returnData.add(new DeviceData(var.getVariableId(), new Date(), new BigDecimal(IID)));
						break;
					case STRING:
						returnData.add(new DeviceData(var.getVariableId(), new Date(), IID));
						break;
					case BOOLEAN:
						returnData.add(new DeviceData(var.getVariableId(), new Date(), new Boolean(IID)));
						break;
					}

				} else {
					logger.error("errore nello scrivere la stringa sulla seriale");
				}

			} catch (Exception e) {
				// Any failure, including a read timeout or a bad cast, still reports the variable
				// with a null value.
				logger.error(e.getMessage());
				returnData.add(new DeviceData(var.getVariableId(), new Date(), null));
			}

		}
		return returnData;
	}
}
