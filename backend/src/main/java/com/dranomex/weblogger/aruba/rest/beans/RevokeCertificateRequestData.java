/*
 * Mutable holder for a certificate revocation request: the certificate serial number and a
 * revocation reason, both strings. Both can be given in the constructor or set later, and neither
 * is validated.
 */
package com.dranomex.weblogger.aruba.rest.beans;

public class RevokeCertificateRequestData {

	private String serialNumber;

	private String revokationReason;

	public RevokeCertificateRequestData() {
		
	}
	
	public RevokeCertificateRequestData(String serialNumber, String revokationReason) {
		super();
		this.serialNumber = serialNumber;
		this.revokationReason = revokationReason;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getRevokationReason() {
		return revokationReason;
	}

	public void setRevokationReason(String revokationReason) {
		this.revokationReason = revokationReason;
	}
	
	
}
