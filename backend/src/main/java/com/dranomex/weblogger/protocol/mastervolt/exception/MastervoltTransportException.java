/*
 * Transport error for the Mastervolt protocol that can carry the NodeId of the node involved. The
 * response parser passes the response source id when a checksum mismatches, while the message
 * handler's type checks leave it unset.
 */
package com.dranomex.weblogger.protocol.mastervolt.exception;

import com.dranomex.weblogger.protocol.exception.TransportException;
import com.dranomex.weblogger.protocol.mastervolt.NodeId;

public class MastervoltTransportException extends TransportException {

    private NodeId deviceId;

    public MastervoltTransportException() {
    }

    public MastervoltTransportException(NodeId deviceId) {
	this.deviceId = deviceId;
    }

    public MastervoltTransportException(String message, Throwable cause, NodeId deviceId) {
	super(message, cause);
	this.deviceId = deviceId;
    }

    public MastervoltTransportException(String message, NodeId deviceId) {
	super(message);
	this.deviceId = deviceId;
    }

    public MastervoltTransportException(String message) {
	super(message);
    }

    public MastervoltTransportException(Throwable cause) {
	super(cause);
    }

    public MastervoltTransportException(Throwable cause, NodeId deviceId) {
	super(cause);
	this.deviceId = deviceId;
    }

    /**
     * Returns null when the exception was built by a constructor that takes no NodeId.
     */
    public NodeId getDeviceId() {
	return deviceId;
    }

}
