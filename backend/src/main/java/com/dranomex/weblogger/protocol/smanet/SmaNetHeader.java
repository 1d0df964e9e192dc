/*
 * Immutable header record grouping source and target addresses, a decoded control byte, a packet
 * counter and a command code. It only stores what the constructor receives and decodes nothing
 * itself.
 */
package com.dranomex.weblogger.protocol.smanet;

public class SmaNetHeader {

	private final	NetworkAddress sourceId;
	private final	NetworkAddress targetId;
	private final	ControlByte controlByte;
	private final	int packetCounter;
	private final	int commandCode;
	
	
	
	/**
	 * Arguments are stored as given with no checks, so null parts are kept and print as null in
	 * toString.
	 */
	public SmaNetHeader(NetworkAddress sourceId, NetworkAddress targetId, ControlByte controlByte, int packetCounter,
			int commandCode) {
		this.sourceId = sourceId;
		this.targetId = targetId;
		this.controlByte = controlByte;
		this.packetCounter = packetCounter;
		this.commandCode = commandCode;
	}
	
	
	
	/**
	 * @return the sourceId
	 */
	public NetworkAddress getSourceId() {
		return sourceId;
	}



	/**
	 * @return the targetId
	 */
	public NetworkAddress getTargetId() {
		return targetId;
	}



	/**
	 * @return the controlByte
	 */
	public ControlByte getControlByte() {
		return controlByte;
	}



	/**
	 * @return the packetCounter
	 */
	public int getPacketCounter() {
		return packetCounter;
	}



	/**
	 * @return the commandCode
	 */
	public int getCommandCode() {
		return commandCode;
	}



	@Override
	public String toString() {
		// The nested parts print through their own toString, so the addresses appear in hex.
		return "SmaNetHeader [sourceId=" + sourceId + ", targetId=" + targetId + ", controlByte=" + controlByte
				+ ", packetCounter=" + packetCounter + ", commandCode=" + commandCode + "]";
	}	

}
