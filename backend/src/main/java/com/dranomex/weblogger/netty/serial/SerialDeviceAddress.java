/*
 * Wraps a serial device name as a SocketAddress, so a serial port can be named wherever Netty
 * expects an address.
 */
package com.dranomex.weblogger.netty.serial;

import java.net.SocketAddress;

public class SerialDeviceAddress extends SocketAddress {

	private static final long serialVersionUID = -2907820090993709523L;
	private final String deviceAddress;

	public SerialDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}
}
