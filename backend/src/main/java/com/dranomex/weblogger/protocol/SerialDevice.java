/*
 * Serial-port form of GenericDevice: the constructor turns port settings into serial parameters
 * and copies timeout and retries, initTransport opens the port and wraps its streams in a
 * StreamTransport, and closePort closes it when the device is destroyed.
 */
package com.dranomex.weblogger.protocol;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.protocol.message.ProtocolMessageHandler;
import com.dranomex.weblogger.protocol.util.ParametersUtil;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.serotonin.io.serial.SerialParameters;
import com.serotonin.io.serial.SerialPortException;
import com.serotonin.io.serial.SerialPortProxy;
import com.serotonin.io.serial.SerialUtils;
import com.serotonin.messaging.StreamTransport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SerialDevice extends GenericDevice {

	private static final Logger logger = LoggerFactory.getLogger(SerialDevice.class);

	private final SerialParameters serialParameters;
	private SerialPortProxy serialPort;

	public SerialDevice(SerialPort portSettings, ProtocolMessageHandler protocolHandler) {
		super(protocolHandler);
		this.serialParameters = ParametersUtil.convertToSerialParameters(portSettings);
		// Goes through the base setters, so a timeout below 1 becomes 1 and negative retries
		// become 0; both feed the MessageControl built in init.
		setTimeout(portSettings.getTimeout());
		setRetries(portSettings.getRetries());
	}

	@Override
	protected void initTransport() throws ProtocolInitException {
		logger.debug("Inizializzazione porta seriale");
		try {
			// A failure here reaches init's caller as ProtocolInitException, before the message
			// control is created.
			serialPort = SerialUtils.openSerialPort(serialParameters);
			transport = new StreamTransport(serialPort.getInputStream(), serialPort.getOutputStream());
		} catch (Exception e) {
			throw new ProtocolInitException(e);
		}
	}

	@Override
	protected void closePort() {
		logger.debug("Chiusura porta seriale");
		try {
			SerialUtils.close(serialPort);
		} catch (SerialPortException e) {
			logger.error("Errore durante la chiusura della porta seriale");
		}
	}

}
