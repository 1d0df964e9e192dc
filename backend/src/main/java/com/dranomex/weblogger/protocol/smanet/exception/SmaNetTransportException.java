/*
 * Transport error for SMA Net traffic that can record which device it concerns. Every constructor
 * sets deviceId, and uses -1 when no device is given, so a getDeviceId of -1 means no device was
 * named. The message and cause are passed straight to TransportException.
 */
package com.dranomex.weblogger.protocol.smanet.exception;

import com.dranomex.weblogger.protocol.exception.TransportException;

public class SmaNetTransportException extends TransportException {

	private final int deviceId;
	
    public SmaNetTransportException() {
    	super();
    	this.deviceId = -1;
    }
    
    public SmaNetTransportException(int deviceId) {
        super();
        this.deviceId = deviceId;
    }

    public SmaNetTransportException(Throwable cause, int deviceId) {
        super(cause);
        this.deviceId = deviceId;
    }

    public SmaNetTransportException(String message, Throwable cause, int deviceId) {
        super(message, cause);
        this.deviceId = deviceId;
    }

    public SmaNetTransportException(String message, int deviceId) {
        super(message);
        this.deviceId = deviceId;
    }

    public SmaNetTransportException(String message) {
        super(message);
    	this.deviceId = -1;
    }

    public SmaNetTransportException(Throwable cause) {
    	super(cause);
    	this.deviceId = -1;
    }

    public int getDeviceId() {
        return deviceId;
    }
}
