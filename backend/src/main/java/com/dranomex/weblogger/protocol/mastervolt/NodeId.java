/*
 * Immutable pair of device id and sub id that addresses a node; MastervoltResponseMessage builds
 * one from two frame bytes.
 */
package com.dranomex.weblogger.protocol.mastervolt;

/**
 * Informazioni necessarie all'identificazione del nodo all'interno della rete Mastervolt
 * 
 */
public class NodeId {

    private final int deviceId;

    private final int subId;

    public NodeId(int deviceId, int subId) {
	this.deviceId = deviceId;
	this.subId = subId;
    }

    public int getDeviceId() {
	return deviceId;
    }

    public int getSubId() {
	return subId;
    }

    public String toString() {
	// The device id is printed in uppercase hex and the sub id in decimal, so 0xFFA and 15 give
	// "NodeId [deviceId=FFA, subId=15]".
	return "NodeId [deviceId=" + Integer.toHexString(deviceId).toUpperCase() + ", subId=" + subId + "]";
    }

}
