/*
 * Transport exception for the Sunways protocol that also carries the ID of the device involved.
 */
package com.dranomex.weblogger.protocol.sunways.exception;

import com.dranomex.weblogger.protocol.exception.TransportException;

public class SunwaysTransportException extends TransportException {
    /**
     * Set to -1 by every constructor that is not given a device ID.
     */
    private final int deviceId;
	
	public SunwaysTransportException(){
		this.deviceId = -1;
	}
	
	public SunwaysTransportException(int deviceId){
		this.deviceId = deviceId;
	}
	
	public SunwaysTransportException(String msg, Throwable e, int deviceId){
		super(msg, e);
		this.deviceId = deviceId;
	}
	
	public SunwaysTransportException(String msg, int deviceId){
		super(msg);
		this.deviceId = deviceId;
	}
	
	public SunwaysTransportException(String msg){
		super(msg);
		this.deviceId = -1;
	}
	
	public SunwaysTransportException(Throwable e){
		super(e);
		this.deviceId = -1;
	}
	
	public SunwaysTransportException(Throwable e, int deviceId){
		super(e);
		this.deviceId = deviceId;
	}
	
	public int getDeviceId(){
		return this.deviceId;
	}
}
