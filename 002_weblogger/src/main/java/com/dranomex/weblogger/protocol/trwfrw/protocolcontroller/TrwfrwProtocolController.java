/*
 * Talks to one device over a serial port, with a write-then-read exchange for each requested
 * variable. The constructor only builds the port object from the configured port name. init opens
 * the port and applies baud rate, data bits, stop bits and parity once, and readData needs a
 * successful init first. For each variable, readData turns its hex command text into raw bytes,
 * writes them, waits the configured delay and reads what has arrived. It then decodes up to four
 * bytes of the reply into a number shaped to the variable's return type, and onWebloggerRestart
 * closes the port.
 */
package com.dranomex.weblogger.protocol.trwfrw.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.trwfrw.schema.xmod.TrwfrwVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe controller del protocollo trwfrw gestisce la lettura sulla seriale
 * 
 *
 */
public class TrwfrwProtocolController extends ProtocolController {
	private static final Logger logger = LoggerFactory.getLogger(TrwfrwProtocolController.class);

	private int nextVarIdIndex = 1;
	private SerialReaderTask serialReaderTask;
	private SerialPort serialPort;
	/**
	 * Records that the port has been opened and its parameters applied; init skips that step while
	 * this is true.
	 */
	private boolean isSetted = false;

	public TrwfrwProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		// The port settings must be the serial subtype, or this cast throws ClassCastException.
		serialPort = new SerialPort(((com.dranomex.weblogger.schema.xcfg.SerialPort) portSettings).getPortName());
		isSetted = false;
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			if (!isSetted) {

				// A SerialPortException here is rethrown, so the port is closed and isSetted
				// stays false. Later calls then open the port and apply its parameters again.
				try {
					serialPort.openPort();

					serialPort.setParams(
							((com.dranomex.weblogger.schema.xcfg.SerialPort) this.portSettings).getBaudRate(),
							((com.dranomex.weblogger.schema.xcfg.SerialPort) this.portSettings).getDataBits(),
							((com.dranomex.weblogger.schema.xcfg.SerialPort) this.portSettings).getStopBits(),
							((com.dranomex.weblogger.schema.xcfg.SerialPort) this.portSettings).getParity());
				} catch (SerialPortException e) {
					throw e;
				}
				isSetted = true;
			}
			// After the first setup only this check runs, and it reopens the port if it has been
			// closed since.
			if (!serialPort.isOpened()) {
				serialPort.openPort();
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			isSetted = false;
			if (serialPort.isOpened()) {
				try {
					serialPort.closePort();
				} catch (SerialPortException e1) {
					e1.printStackTrace();
				}
			}
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		DataBuffer buffer = (DataBuffer) WebLoggerRegistry.get(DataBuffer.class);
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		List<Object> toWriteDebug = new ArrayList<Object>();

		// Each variable must be the trwfrw subtype. If a variable's exchange fails for any reason
		// other than interruption, the failure is logged, the variable is left out of the result
		// and the loop moves on.
		for (Variable variable : variablesToRead) {
			TrwfrwVariable var = (TrwfrwVariable) variable;
			try {
				try {
					logger.debug("Command da mandare " + var.getCommand());
					// The command is hex text with two digits per byte, turned into one char per
					// byte; ISO-8859-1 then writes each of those chars as exactly that byte.
					String hexString = hexToAscii(var.getCommand());
					logger.debug("scrivo sulla seriale " + hexString);
					serialPort.writeBytes(hexString.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
					logger.debug("dopo aver scritto ci arrivo");
					// The device is given the configured delay to answer before the read.
					Thread.sleep(requestDelay);
					byte[] ar = serialPort.readBytes();
					// A null read means no reply was read, and the variable then yields no data.
					if (ar == null) {
						logger.debug("array letto è nullo");
						continue;
					}
					logger.debug(
							"ar letti " + ar.toString() + "length " + ar.length);
					StringBuilder concat = new StringBuilder();
					// Replies of five bytes or fewer yield no digits. For longer replies the loop
					// walks back from the second-to-last byte through four bytes. For an 8-byte
					// reply b0..b7 the digits come from b6, b5, b4 and b3 in that order, and the
					// last byte is never used.
					if (ar.length > 5) {
						// al massimo i quattro byte che precedono l'ultimo, dal fondo verso l'inizio
						for (int i = ar.length - 2; i > 0; i--) {
							if(i> ar.length - 6){
								int currentByte = ar[i];
								// Java bytes are signed, so a negative byte is shifted by 256 to
								// print as two hex digits; for example, -1 becomes 255 and then
								// ff.
								if (currentByte >= 0) {
									concat.append(String.format("%02x", currentByte));
								} else {
									concat.append(Integer.toHexString(256 + currentByte).toString());
								}
							}else{
								break;
							}
							
						}
					}
					Object value = null;
					if(StringUtils.isNotEmpty(concat.toString())){
						// The digits are read as an unsigned base-16 number; for example, bytes
						// 2c, 01, 00, 00 give 2c010000, which is 738263040.
						value = new BigInteger(concat.toString(), 16);
					}else{
						value = new String("");
					}
					// BOOLEAN is true only for a non-zero decoded number. NUMERIC parses the
					// value's text as BigDecimal, which throws on the empty string, so that case
					// lands in the catch below. STRING falls through and adds the raw value, which
					// is a BigInteger or the empty string, and any other type adds nothing.
					switch (var.getReturnDataType()) {
					case BOOLEAN:
						returnData.add(new DeviceData(var.getVariableId(), (new Date()), new Boolean(value instanceof BigInteger && ((BigInteger) value).signum() != 0)));
						continue;
					case NUMERIC:
						returnData.add(new DeviceData(var.getVariableId(), (new Date()), new BigDecimal(value.toString())));
						continue;
					case STRING:
						break;
					default:
						continue;
					}
					returnData.add(new DeviceData(var.getVariableId(), (new Date()),value));
				} catch (InterruptedException e) {
					// Interruption is rethrown rather than logged, so it ends the whole read
					// instead of skipping one variable.
					throw e;
				} catch (Exception e) {
					logger.error(e.getMessage());
				}
			} catch (Throwable e) {
				throw e;
			}
		}

		return returnData;
	}

	@Override
	public void cleanup() {
	}

	/**
	 * Encodes the UTF-8 bytes as one positive number and prints it in hex, left-padded with zeros
	 * to at least 40 digits; for example, "A" gives 38 zeros followed by 41. It returns an empty
	 * string if the encoding is unsupported.
	 */
	public static String toHex(String arg) {
		try {
			return String.format("%040x", new BigInteger(1, arg.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Appends each char's code in hex without padding, so "AB" gives 4142, but a char below 16
	 * gives only one digit.
	 */
	public static String asciiToHex(String ascii) {
		StringBuilder hex = new StringBuilder();

		for (int i = 0; i < ascii.length(); i++) {
			hex.append(Integer.toHexString(ascii.charAt(i)));
		}

		return hex.toString();
	}

	/**
	 * Converte una stringa rappresentante un array di byte in formato
	 * esadecimale rappresentata in ascii in una stringa ascii
	 * 
	 * @param hexStr
	 *            la stringa ascii rappresentante una stringa esadecimale
	 * @return la decodifica della stringa esadecimale in ascii
	 */
	private static String hexToAscii(String hexStr) {
		// Reads two hex digits at a time; for example, "0a41" gives the char 10 and then 'A'.
		// Odd-length or non-hex input throws, and readData catches and logs that.
		StringBuilder output = new StringBuilder("");

		for (int i = 0; i < hexStr.length(); i += 2) {
			String str = hexStr.substring(i, i + 2);
			output.append((char) Integer.parseInt(str, 16));
		}

		return output.toString();
	}

	@Override
	public void onWebloggerRestart() {
		try {
			// Only the port is closed and isSetted keeps its value, so a later init reopens the
			// port through the isOpened check without calling setParams again.
			serialPort.closePort();
		} catch (SerialPortException e) {
			e.printStackTrace();
		}
	}
}
