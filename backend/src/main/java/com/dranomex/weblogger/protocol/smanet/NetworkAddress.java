/*
 * Holds the bus, string and device parts of a network address as immutable ints.
 */
package com.dranomex.weblogger.protocol.smanet;

public class NetworkAddress {
	
	private final int bus;   
	private final int string;
	private final int device;
	
	
	public NetworkAddress(int bus, int string, int device) {
		this.bus = bus;
		this.string = string;
		this.device = device;
	}
	/**
	 * @return the bus
	 */
	public int getBus() {
		return bus;
	}
	
	/**
	 * @return the string
	 */
	public int getString() {
		return string;
	}
	
	/**
	 * @return the device
	 */
	public int getDevice() {
		return device;
	}

	@Override
	public String toString() {
		// Each part prints as uppercase hex without padding, e.g. device 10 prints as A.
		return "NetworkAddress [bus=" + Integer.toHexString(bus).toUpperCase() + ", string=" + Integer.toHexString(string).toUpperCase() + ", device=" + Integer.toHexString(device).toUpperCase() +  "]";
	}
	
}
