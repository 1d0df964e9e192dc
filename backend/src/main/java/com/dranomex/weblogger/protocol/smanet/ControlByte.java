/*
 * Models a control byte as three flags that can be decoded from an int or given directly, and are
 * encoded back by toIntValue.
 */
package com.dranomex.weblogger.protocol.smanet;

public class ControlByte {
	
	private final boolean groupAddress;
	private final boolean request;
	private final boolean gatewayBlocking;
	
	
	
	public ControlByte(int controlByteValue) {
		this.groupAddress = (controlByteValue & 128) > 0;
		// Request is the inverse of bit 64: a clear bit means a request.
		this.request  = (controlByteValue & 64)  ==0;
		// Any of the low four bits sets this flag, but encoding writes all four, so 3 decodes to
		// true and re-encodes as 15.
		this.gatewayBlocking = (controlByteValue & 15) > 0 ;
	}
		
	public ControlByte(boolean groupAddress, boolean request, boolean gatewayBlocking) {
		this.groupAddress = groupAddress;
		this.request = request;
		this.gatewayBlocking = gatewayBlocking;
	}


	/**
	 * @return the groupAddress
	 */
	public boolean isGroupAddress() {
		return groupAddress;
	}

	/**
	 * @return the request
	 */
	public boolean isRequest() {
		return request;
	}

	/**
	 * @return the gatewayBlocking
	 */
	public boolean isGatewayBlocking() {
		return gatewayBlocking;
	}
	
	public int toIntValue() {
		// E.g. group address, not a request, no blocking gives 128 + 64 = 192.
		return (this.groupAddress ? 128 : 0)  + (this.request ? 0 : 64) + (this.gatewayBlocking ? 15 : 0 );
	}
	
	@Override
	public String toString() {
		return "ControlByte [groupAddress=" + groupAddress + ", request=" + request + ", gatewayBlocking="
				+ gatewayBlocking + "]";
	}
	
}
