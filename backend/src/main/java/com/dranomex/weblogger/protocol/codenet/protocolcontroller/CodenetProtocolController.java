/*
 * Polls a device for one reading per variable, sending each variable's command over TCP through
 * CodenetUtility and converting the framed reply to a number, boolean or string, with all readings
 * of one call sharing a timestamp. For a serial port, init opens and configures the port once and
 * fails after repeated polls with an empty input buffer; for an Ethernet port it replaces the
 * socket with a fresh one bounded by the port's timeout. readData reconnects when the socket is
 * missing or closed and closes it on an IOException so the next read reconnects; serial ports
 * yield no readings here.
 */
package com.dranomex.weblogger.protocol.codenet.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.codenet.schema.xmod.CodenetVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jssc.SerialPort;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodenetProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(CodenetProtocolController.class);

	private SerialPort serialPort;
	/**
	 * Consecutive init calls that found the serial input buffer empty; reset to zero when bytes
	 * are waiting or when init gives up.
	 */
	private int noReadCyclesCount = 0;

	/** Current Socket if TCP/IP is planned */
	private Socket socket = null;

	public CodenetProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
	}

	@Override
	public void init() throws ProtocolInitException {
		try{
			// check if we are using serial or TCPIP communication type
			if(portSettings instanceof com.dranomex.weblogger.schema.xcfg.SerialPort){
				try {
					// connect to the device
					if (serialPort == null) {
						serialPort = new SerialPort(((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getPortName());
						serialPort.openPort();
						serialPort.setParams(((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getBaudRate(),
								((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getDataBits(),
								((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getStopBits(), 
								((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getParity());
					}

					if (!serialPort.isOpened()) {
						serialPort.openPort();
					}

					// if we don't receive anything from the talker
					// for too many cycles, fail the init
					int available = serialPort.getInputBufferBytesCount();
					if (available == 0 || available == -1) {
						// Post-increment compares the old count: empty polls with counts 0 to 4
						// pass, and the sixth consecutive empty poll (old value 5) throws. That
						// exception is caught by the catch below, so resetPort logs a second time
						// and each enclosing catch wraps the exception again.
						if (noReadCyclesCount++ >= 5) {
							noReadCyclesCount = 0;
							resetPort();
							throw new ProtocolInitException("Nessun messaggio dal talker");
						}
					} else {
						noReadCyclesCount = 0;
					}
				} catch (Exception e) {
					logger.error(e.getMessage());
					resetPort();
					throw new ProtocolInitException(e);
				}
			}
			else if(portSettings instanceof EthernetPort){
				logger.debug("Creazione Modbus Master TCP");
				// connect to the device
				try {
					// init runs every poll: the socket of the previous poll is closed first
					closeSocket();
					socket = new Socket(deviceConfig.getConfig().getIpAddress(), deviceConfig.getConfig().getPort());
					// the port's timeout (ms) bounds the wait for a reply
					socket.setSoTimeout(portSettings.getTimeout());
				} catch (IOException e) {
					throw new ProtocolInitException("Errore nella connessione");
				}
			}
			else{
				// Caught by the outer catch and rethrown as ProtocolInitException, like every
				// other failure in init.
				throw new IllegalArgumentException("PortSettings sconosciuto");
			}
		}catch(Exception e){	
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}

	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		// now read all variables
		Date date = new Date();
		for(Variable variable : variablesToRead){
			// The cast sits outside the try, so a variable that is not a CodenetVariable ends
			// readData with a ClassCastException instead of being skipped.
			CodenetVariable codenetVariable = (CodenetVariable) variable;
			Object value = null;

			try{
				// serial communication is not read here
				if(portSettings instanceof com.dranomex.weblogger.schema.xcfg.SerialPort){
					continue;
				}
				else{
					// Reconnects lazily, for example after closeSocket ran on an IOException in
					// the previous iteration.
					if(socket == null || socket.isClosed() || !socket.isConnected()){
						// connect to the device
						socket = new Socket(deviceConfig.getConfig().getIpAddress(), deviceConfig.getConfig().getPort());
						socket.setSoTimeout(portSettings.getTimeout());
					}
					// Request and reply are paired in order on one socket, one round trip per
					// variable.
					CodenetUtility.sendrequest(codenetVariable.getCommand(), socket.getOutputStream());
					value = CodenetUtility.readrequest(socket.getInputStream());
				}

				// check the incoming data type
				switch (codenetVariable.getReturnDataType()) {
				case NUMERIC:
					// The reply is trimmed before parsing, so " 12.5 " becomes 12.5; a non-numeric
					// reply throws NumberFormatException, which is caught below, and the variable
					// is left out.
					returnData.add(new DeviceData(
							codenetVariable.getVariableId(),
							date,
							new BigDecimal(value.toString().trim())));
					break;

				case BOOLEAN:
					// new Boolean(String) gives true only for "true" in any letter case; any other
					// reply becomes false rather than failing.
					returnData.add(new DeviceData(
							codenetVariable.getVariableId(),
							date,
							new Boolean(value.toString())));
					break;

				case STRING:
					returnData.add(new DeviceData(
							codenetVariable.getVariableId(),
							date,
							value.toString()));
					break;				
				}
			}
			catch (IOException e) {
				// close the connection so it is reopened on the next read
				logger.error(e.getMessage());
				closeSocket();
			}
			catch (Exception e) {
				// log the exception and continue with the next variable
				logger.error(e.getMessage());
			}
		}
		return returnData;
	}

	/**
	 * Only logs the port name; the port stays open and assigned, so the next init reuses it.
	 */
	private void resetPort() {
		logger.error("Reset della porta com " + serialPort.getPortName());
	}

	@Override
	public void cleanup() {

	}

	/**
	 * Nulling serialPort after closing makes the next init build and configure a new port.
	 */
	@Override
	public void shutdown() {
		closeSocket();
		try {
			if (serialPort != null && serialPort.isOpened()) {
				serialPort.closePort();
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		serialPort = null;
	}
	
	@Override
	public void onWebloggerRestart() {
		// Only the socket is released; an open serial port stays open.
		closeSocket();
	}
	
	/**
	 * The field is nulled only when this call closes the socket; a socket that was already closed
	 * stays referenced, and readData's isClosed check reconnects it. A failing close is printed,
	 * not rethrown.
	 */
	public void closeSocket() {
		try {
			if(socket!=null){
				if (!socket.isClosed()) {
					socket.close();
					socket=null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
