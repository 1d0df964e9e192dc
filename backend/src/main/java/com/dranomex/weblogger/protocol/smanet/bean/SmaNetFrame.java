/*
 * Holds the fields shared by every SMA-Net telegram: source and target addresses, control byte,
 * packet counter, command code and a payload of byte-sized ints. Requests and responses extend it.
 * A frame can be filled field by field through setters, all at once through the constructors, or
 * copied from an already parsed SmaNetHeader, which carries every field except the payload.
 */
package com.dranomex.weblogger.protocol.smanet.bean;

import com.dranomex.weblogger.protocol.smanet.ControlByte;
import com.dranomex.weblogger.protocol.smanet.NetworkAddress;
import com.dranomex.weblogger.protocol.smanet.SmaNetHeader;

public abstract class SmaNetFrame {
	protected NetworkAddress sourceId;
	protected NetworkAddress targetId;
	protected ControlByte controlByte;
	protected int packetCounter;
	protected int commandCode;
	/**
	 * Starts as an empty array, so a frame built without a payload writes no user data bytes
	 * instead of failing on null. This covers the no-argument, five-argument and header
	 * constructors.
	 */
	protected int[] userData = new int[] {};
	
	public SmaNetFrame() {
	}
	
	public SmaNetFrame(final NetworkAddress sourceId, final NetworkAddress targetId, final ControlByte controlByte, final int packetCounter,
			final int commandCode, final int[] userData) {
		super();
		this.sourceId = sourceId;
		this.targetId = targetId;
		this.controlByte = controlByte;
		this.packetCounter = packetCounter;
		this.commandCode = commandCode;
		this.userData = userData;
	}
	
	public SmaNetFrame(final NetworkAddress sourceId, final NetworkAddress targetId, final ControlByte controlByte, final int packetCounter,
			final int commandCode) {
		this.sourceId = sourceId;
		this.targetId = targetId;
		this.controlByte = controlByte;
		this.packetCounter = packetCounter;
		this.commandCode = commandCode;
	}
	
	/**
	 * Copies the five header fields only; userData keeps its empty default and must be set
	 * afterwards if a payload is needed.
	 */
	public SmaNetFrame(final SmaNetHeader header) {
		this.sourceId = header.getSourceId();
		this.targetId = header.getTargetId();
		this.controlByte = header.getControlByte();
		this.packetCounter = header.getPacketCounter();
		this.commandCode = header.getCommandCode();
	}
	
	public NetworkAddress getSourceId() {
		return sourceId;
	}
	
	public void setSourceId(final NetworkAddress sourceId) {
		this.sourceId = sourceId;
	}
	
	public NetworkAddress getTargetId() {
		return targetId;
	}
	
	public void setTargetId(final NetworkAddress targetId) {
		this.targetId = targetId;
	}
	
	public ControlByte getControlByte() {
		return controlByte;
	}
	
	public void setControlByte(final ControlByte controlByte) {
		this.controlByte = controlByte;
	}
	
	public int getPacketCounter() {
		return packetCounter;
	}
	
	public void setPacketCounter(final int packetCounter) {
		this.packetCounter = packetCounter;
	}
	
	public int getCommandCode() {
		return commandCode;
	}
	
	public void setCommandCode(final int commandCode) {
		this.commandCode = commandCode;
	}
	
	/**
	 * Returns the stored array itself, so changes made by the caller alter this frame's payload.
	 */
	public int[] getUserData() {
		return userData;
	}
	
	public void setUserData(final int[] userData) {
		this.userData = userData;
	}
	
}
