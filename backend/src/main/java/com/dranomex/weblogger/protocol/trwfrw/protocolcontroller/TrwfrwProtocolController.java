/*
 * Polls a serial device one variable at a time. Each variable's command, written as hex digits, is
 * turned into raw bytes and written to a jssc port. After the request delay, the available reply
 * bytes are read and a 32-bit value is built from them. Ports live in a static map keyed by port
 * name, so controllers configured with the same name share one SerialPort, and it stays open
 * between reads. init must run before readData, which uses serialPort directly. resetPort purges
 * and closes the port and drops it from the map, so the next init opens a fresh one.
 */
package com.dranomex.weblogger.protocol.trwfrw.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.trwfrw.schema.xmod.TrwfrwVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Protocol controller per il protocollo Trwfrw.
 *
 */
public class TrwfrwProtocolController extends ProtocolController {

	/**
	 * Logging
	 */
	private final static Logger logger = LoggerFactory.getLogger(TrwfrwProtocolController.class);

	/**
	 * This is null until init runs and again after resetPort.
	 */
	private SerialPort serialPort;
	// Porte seriali condivise tra i controller, indicizzate per nome
	private static Map<String, SerialPort> comList;

	public TrwfrwProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		// The map is static, so it is created by the first constructor call only and reused by
		// every later instance.
		if (comList == null) {
			comList = new HashMap<>();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#init()
	 */
	@Override
	public void init() throws ProtocolInitException {
		if (this.serialPort == null) {
			// portSettings is cast to the xcfg SerialPort, so any other Port type fails here with
			// a ClassCastException.
			String comName= ((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getPortName();
			if (comList.containsKey(comName)) {
				this.serialPort = comList.get(comName);
			} else {
				this.serialPort = new SerialPort(comName);
				comList.put(comName, this.serialPort);
			}

		}
		// A port shared through comList may already be open, and then its settings are not applied
		// again.
		if (!this.serialPort.isOpened()) {
			try {
				this.serialPort.openPort();
				this.serialPort.setParams(
						((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getBaudRate(),
						((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getDataBits(),
						((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getStopBits(),
						((com.dranomex.weblogger.schema.xcfg.SerialPort)portSettings).getParity());
			} catch (SerialPortException e) {
				// The name is read before resetPort, because resetPort sets serialPort to null.
				String portName = this.serialPort.getPortName();
				resetPort();
				logger.error(e.getMessage());
				throw new ProtocolInitException("Error opening serial port " + portName);
			}
		}
	}

	/**
	 * Each purge and the close sit in their own try, so a failure in one step is logged and the
	 * remaining steps still run.
	 */
	private void resetPort() {
		if (this.serialPort != null) {
			logger.error("Reset della porta " + this.serialPort.getPortName());
			try {
				this.serialPort.purgePort(SerialPort.PURGE_TXABORT);
			}
			catch (Exception e) {
				logger.error(e.getMessage());
			}
			try {
				this.serialPort.purgePort(SerialPort.PURGE_RXABORT);
			}
			catch (Exception e) {
				logger.error(e.getMessage());
			}
			try {
				this.serialPort.purgePort(SerialPort.PURGE_TXCLEAR);
			}
			catch (Exception e) {
				logger.error(e.getMessage());
			}
			try {
				this.serialPort.purgePort(SerialPort.PURGE_RXCLEAR);
			}
			catch (Exception e) {
				logger.error(e.getMessage());
			}
			try {
				this.serialPort.closePort();
			}
			catch (Exception e) {
				logger.error(e.getMessage());
			}
			// Removing the entry makes the next init for this name create a new SerialPort instead
			// of reusing the closed one.
			comList.remove(this.serialPort.getPortName());
		}
		this.serialPort = null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.dranomex.weblogger.poller.protocolcontroller.ProtocolController#cleanup()
	 */
	@Override
	public void cleanup() {
		// La porta seriale resta aperta tra una lettura e l'altra
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {

		List<DeviceData> returnData = new ArrayList<>();

		for (Variable variable: variablesToRead) {

			TrwfrwVariable var = (TrwfrwVariable) variable;

			try {
				// The command is written as hex digit pairs, each becoming one char, sent as one byte.
				String hexString= hexToAscii(var.getCommand());
				logger.debug("Write on serial: " + hexString);
				this.serialPort.writeBytes(hexString.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
				// The device is given the configured delay to answer before the read.
				Thread.sleep(requestDelay);
				// If this returns null, no DeviceData is added for the variable.
				byte[] ar = this.serialPort.readBytes();

				if (ar != null) {

					logger.debug("Readed from serial port: "+Arrays.toString(ar)+ " - Byte array length: "+ar.length);

					if (ar.length>5) {

						Integer result = 0;
						// The bytes at indices 8 down to 5 are packed with ar[8] as the most
						// significant byte. For example, ar[5..8] = 01 00 00 00 gives 1. If ar[8]
						// is 0x80 or higher, the result is negative.
						for (int i = 0; i < 4; i++) {
							result <<= 8;
							result |= (ar[8 - i]) & 0xFF;
						}

						switch (var.getReturnDataType()) {
							case BOOLEAN:
								// Only a positive result counts as true, so zero and negative
								// values both give false.
								returnData.add(new DeviceData(var.getVariableId(), new Date(), result != null ? result > 0 : null));
								break;
							case NUMERIC:
								returnData.add(new DeviceData(var.getVariableId(), new Date(), result != null ? new BigDecimal(result) : null));
								break;
							case STRING:
								returnData.add(new DeviceData(var.getVariableId(), new Date(), String.valueOf(result)));
								break;
						}

					}else{
						// A reply of 5 bytes or fewer still records the variable, with a null
						// value.
						returnData.add(new DeviceData(var.getVariableId(), new Date(), null));
					}

				}

			} catch (InterruptedException e) {
				// An interrupt stops the whole read. Any other exception is only logged, and that
				// variable gets no entry.
				throw e;
			} catch (Exception e) {
				logger.error(e.getMessage());
			}

		}
		return returnData;
	}


	/**
	 * Reads the string two characters at a time, and each pair is parsed as one base-16 value. An
	 * odd-length string throws on its last pair.
	 */
	private static String hexToAscii(String hexStr)
	{
		StringBuilder output = new StringBuilder("");

		for (int i = 0; i < hexStr.length(); i += 2)
		{
			String str = hexStr.substring(i, i + 2);
			output.append((char) Integer.parseInt(str, 16));
		}

		return output.toString();
	}

	@Override
   public void onWebloggerRestart() {
      // Closing the port here means the next init reopens it with the current settings.
      resetPort();
   }
   
   @Override
   public void shutdown() {
      onWebloggerRestart();
   }

}
