/*
 * Transport exception for the power-one protocol that can carry the id of the device involved.
 * Constructors that take no device id store -1, so callers reading getDeviceId must treat -1 as
 * "device unknown".
 */
package com.dranomex.weblogger.protocol.powerone.exception;

import com.dranomex.weblogger.protocol.exception.TransportException;

public class PoweroneTransportException extends TransportException {
    /**
     * Device id the failure refers to, or -1 when the constructor received none.
     */
    private final int deviceId;

    public PoweroneTransportException() {
        super();
        this.deviceId = -1;
    }

    public PoweroneTransportException(int deviceId) {
        super();
        this.deviceId = deviceId;
    }

    public PoweroneTransportException(String message, Throwable cause, int deviceId) {
        super(message, cause);
        this.deviceId = deviceId;
    }

    public PoweroneTransportException(String message, int deviceId) {
        super(message);
        this.deviceId = deviceId;
    }

    public PoweroneTransportException(String message) {
        super(message);
        this.deviceId = -1;
    }

    public PoweroneTransportException(Throwable cause) {
        super(cause);
        this.deviceId = -1;
    }

    public PoweroneTransportException(Throwable cause, int deviceId) {
        super(cause);
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }
}
