/*
 * Mutable holder for a revocation response, with the revocation date, a message and the revoked
 * flag, all kept as unparsed strings.
 */
package com.dranomex.weblogger.aruba.rest.beans;

public class RevokeCertificateResponseData {

	/**
	 * The snake_case field name is carried into the getter and setter names.
	 */
	private String revocation_date;

	private String message;

	private String revoked;

	public RevokeCertificateResponseData() {
		
	}
	
	public String getRevocation_date() {
		return revocation_date;
	}

	public void setRevocation_date(String revocation_date) {
		this.revocation_date = revocation_date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRevoked() {
		return revoked;
	}

	public void setRevoked(String revoked) {
		this.revoked = revoked;
	}

}
