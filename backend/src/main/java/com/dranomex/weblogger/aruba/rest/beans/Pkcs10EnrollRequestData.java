/*
 * Mutable holder for a PKCS#10 enrollment request, carrying the device license number, the device
 * machine id and the certificate signing request, all as plain strings. It is filled either
 * through the all-fields constructor or through the no-argument constructor plus setters. No value
 * is checked or converted here.
 */
package com.dranomex.weblogger.aruba.rest.beans;

public class Pkcs10EnrollRequestData {

	private String deviceLicenseNumber;

	private String deviceMachineId;

	private String certificateSigningRequest;
	
	/**
	 * Leaves all three fields null until the setters are called.
	 */
	public Pkcs10EnrollRequestData() {
		
	}

	
	public Pkcs10EnrollRequestData(String deviceLicenseNumber, String deviceMachineId, String certificateSigningRequest) {
		super();
		this.deviceLicenseNumber = deviceLicenseNumber;
		this.deviceMachineId = deviceMachineId;
		this.certificateSigningRequest = certificateSigningRequest;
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

	public String getCertificateSigningRequest() {
		return certificateSigningRequest;
	}

	public void setCertificateSigningRequest(String certificateSigningRequest) {
		this.certificateSigningRequest = certificateSigningRequest;
	}

}
