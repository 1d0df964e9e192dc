/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * opens, closes and lists the serial ports, on jssc.
 */

package com.serotonin.io.serial;

import java.util.ArrayList;
import java.util.List;

import jssc.SerialPort;
import jssc.SerialPortList;

public class SerialUtils {

	private SerialUtils() {
	}

	public static SerialPortProxy openSerialPort(SerialParameters params) throws SerialPortException {
		SerialPort port = new SerialPort(params.getCommPortId());
		try {
			port.openPort();
			port.setParams(params.getBaudRate(), params.getDataBits(), params.getStopBits(), params.getParity());
			port.setFlowControlMode(params.getFlowControlIn() | params.getFlowControlOut());
			return new SerialPortProxy(port);
		} catch (jssc.SerialPortException e) {
			try {
				if (port.isOpened()) {
					port.closePort();
				}
			} catch (jssc.SerialPortException ignored) {
				// the first error is the one reported
			}
			throw new SerialPortException(e);
		}
	}

	public static void close(SerialPortProxy proxy) throws SerialPortException {
		if (proxy == null) {
			return;
		}
		try {
			if (proxy.getPort().isOpened()) {
				proxy.getPort().closePort();
			}
		} catch (jssc.SerialPortException e) {
			throw new SerialPortException(e);
		}
	}

	public static List<CommPortProxy> getCommPorts() throws CommPortConfigException {
		try {
			List<CommPortProxy> ports = new ArrayList<>();
			for (String name : SerialPortList.getPortNames()) {
				ports.add(new CommPortProxy(name));
			}
			return ports;
		} catch (RuntimeException | UnsatisfiedLinkError e) {
			throw new CommPortConfigException(e);
		}
	}
}
