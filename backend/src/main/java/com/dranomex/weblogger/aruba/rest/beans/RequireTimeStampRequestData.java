/*
 * Mutable holder for a timestamp request, pairing the device license number and machine id with
 * the timestamp request, all as strings. It is built with the all-fields constructor or with the
 * empty constructor and setters, and no field is validated.
 */
package com.dranomex.weblogger.aruba.rest.beans;

public class RequireTimeStampRequestData {

	private String deviceLicenseNumber;

	private String deviceMachineId;

	private String timeStampRequest;

	/**
	 * All fields stay null until set.
	 */
	public RequireTimeStampRequestData() {
		
	}
	
	public RequireTimeStampRequestData(String deviceLicenseNumber, String deviceMachineId, String timeStampRequest) {
		super();
		this.deviceLicenseNumber = deviceLicenseNumber;
		this.deviceMachineId = deviceMachineId;
		this.timeStampRequest = timeStampRequest;
	}

	public String getDeviceLicenseNumber() {
		return deviceLicenseNumber;
	}

	public void setDeviceLicenseNumber(String deviceLicenseNumber) {
		this.deviceLicenseNumber = deviceLicenseNumber;
	}

	public String getDeviceMachineId() {
		return deviceMachineId;
	}

	public void setDeviceMachineId(String deviceMachineId) {
		this.deviceMachineId = deviceMachineId;
	}

	public String getTimeStampRequest() {
		return timeStampRequest;
	}

	public void setTimeStampRequest(String timeStampRequest) {
		this.timeStampRequest = timeStampRequest;
	}
	
}
