/*
 * Holder for a timestamp response string, read and written only through its getter and setter.
 */
package com.dranomex.weblogger.aruba.rest.beans;

public class RequireTimeStampResponseData {

	private String timestampResponse;

	public String getTimestampResponse() {
		return timestampResponse;
	}

	public void setTimestampResponse(String timestampResponse) {
		this.timestampResponse = timestampResponse;
	}
	
	
}
