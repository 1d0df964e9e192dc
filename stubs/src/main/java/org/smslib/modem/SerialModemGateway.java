/*
 * Stand-in for SMSLib 3.5 (org.smslib, not served):
 * a GSM modem on a serial port (jssc), driven with the standard AT commands: PIN, text mode, SMS
 * centre, AT+CMGS to send, AT+CSQ for the signal.
 */

package org.smslib.modem;

import java.nio.charset.StandardCharsets;

import jssc.SerialPort;
import jssc.SerialPortException;

import org.smslib.AGateway;
import org.smslib.GatewayException;
import org.smslib.OutboundMessage;

/**
 * This stub only sends: no method reads incoming messages, so unlike SMSLib a gateway set as
 * inbound receives nothing here.
 */
public class SerialModemGateway extends AGateway {

	private final String port;
	private final int baudRate;
	private final String manufacturer;
	private final String model;
	private String simPin;
	private String smscNumber;
	private SerialPort serial;
	private int timeout = 30000;

	public SerialModemGateway(String id, String port, int baudRate, String manufacturer, String model) {
		super(id);
		this.port = port;
		this.baudRate = baudRate;
		this.manufacturer = manufacturer;
		this.model = model;
	}

	public void setSimPin(String simPin) {
		this.simPin = simPin;
	}

	public void setSmscNumber(String smscNumber) {
		this.smscNumber = smscNumber;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModel() {
		return model;
	}

	@Override
	protected synchronized void startGateway(int timeout) throws GatewayException {
		this.timeout = timeout;
		try {
			serial = new SerialPort(port);
			serial.openPort();
			serial.setParams(baudRate, 8, 1, 0);
		} catch (SerialPortException e) {
			throw new GatewayException("Cannot open " + port, e);
		}
		command("AT", "OK");
		command("ATE0", "OK");
		String pin = command("AT+CPIN?", "OK");
		if (pin.contains("SIM PIN")) {
			if (simPin == null) {
				throw new GatewayException("The SIM asks for a PIN");
			}
			command("AT+CPIN=\"" + simPin + "\"", "OK");
		}
		// Messages go out in text mode here, while SMSLib's modem gateways send in PDU mode by
		// default.
		command("AT+CMGF=1", "OK");
		if (smscNumber != null) {
			command("AT+CSCA=\"" + smscNumber + "\"", "OK");
		}
	}

	@Override
	protected synchronized void stopGateway() {
		if (serial != null) {
			try {
				serial.closePort();
			} catch (SerialPortException e) {
				// closing anyway
			}
			serial = null;
		}
	}

	@Override
	protected synchronized boolean sendMessage(OutboundMessage message) throws GatewayException {
		write("AT+CMGS=\"" + message.getRecipient() + "\"\r");
		read(">");
		write(message.getText() + (char) 26);
		return read("OK").contains("+CMGS");
	}

	/**
	 * Signal level in dBm from AT+CSQ (-113 + 2 * rssi; 0 when unknown).
	 */
	public synchronized int getSignalLevel() throws GatewayException {
		String ans = command("AT+CSQ", "OK");
		int i = ans.indexOf("+CSQ:");
		if (i < 0) {
			return 0;
		}
		String rssi = ans.substring(i + 5).trim().split(",")[0].trim();
		int r = Integer.parseInt(rssi);
		return r == 99 ? 0 : -113 + 2 * r;
	}

	private String command(String cmd, String expected) throws GatewayException {
		write(cmd + "\r");
		return read(expected);
	}

	private void write(String s) throws GatewayException {
		if (serial == null) {
			throw new GatewayException("Modem not started");
		}
		try {
			serial.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
		} catch (SerialPortException e) {
			throw new GatewayException("Write to " + port + " failed", e);
		}
	}

	/** reads until the expected text, an ERROR or the timeout */
	private String read(String expected) throws GatewayException {
		StringBuilder sb = new StringBuilder();
		long end = System.currentTimeMillis() + timeout;
		try {
			while (System.currentTimeMillis() < end) {
				String s = serial.readString();
				if (s != null) {
					sb.append(s);
					if (sb.indexOf(expected) >= 0) {
						return sb.toString();
					}
					if (sb.indexOf("ERROR") >= 0) {
						throw new GatewayException("Modem error: " + sb.toString().trim());
					}
				} else {
					Thread.sleep(50);
				}
			}
		} catch (SerialPortException e) {
			throw new GatewayException("Read from " + port + " failed", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new GatewayException("Interrupted", e);
		}
		throw new GatewayException("No answer from the modem on " + port);
	}
}
