/*
 * Mutable bean holding the outcome of a part-program download: device id, devSN, program id, otp,
 * the content, its last-modification date text, a result word and an error description. Only the
 * full constructor transforms data, by Base64-encoding the content.
 */
package com.dranomex.weblogger.services.hono.leonardodnc.beans;

import java.util.Base64;

public class DownloadResultRequest {
	
	private int deviceId;
	private String devSN;
	private String ppId;
	private String otp;
	private byte[] ppContent;
	private String lastModificationDate;
	private String result;
	/**
	 * The default empty description applies only to the no-argument constructor; the full
	 * constructor stores whatever is passed, including null.
	 */
	private String errorDescription = "";
	
	public DownloadResultRequest() {
	}
	
	public DownloadResultRequest(int deviceId, String devSN, String ppId, String otp, byte[] ppContent,
			String lastModificationDate, String result, String errorDescription) {
		super();
		this.deviceId = deviceId;
		this.devSN = devSN;
		this.ppId = ppId;
		this.otp = otp;
		// Null or empty content leaves the field null. Non-empty content is stored as Base64
		// bytes, for example 3 raw bytes become 4 encoded bytes.
		if(ppContent!=null &&  ppContent.length> 0 ) {
			this.ppContent = Base64.getEncoder().encode(ppContent);
		}
		this.lastModificationDate = lastModificationDate;
		this.result = result;
		this.errorDescription = errorDescription;
	}

	public int getDeviceId() {
		return deviceId;
	}
	
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getDevSN() {
		return devSN;
	}
	
	public void setDevSN(String devSN) {
		this.devSN = devSN;
	}
	
	public String getPpId() {
		return ppId;
	}
	
	public void setPpId(String ppId) {
		this.ppId = ppId;
	}
	
	public String getOtp() {
		return otp;
	}
	
	public void setOtp(String otp) {
		this.otp = otp;
	}
	
	public byte[] getPpContent() {
		return ppContent;
	}
	
	/**
	 * Stores the bytes unchanged, with no Base64 encoding, unlike the constructor.
	 */
	public void setPpContent(byte[] ppContent) {
		this.ppContent = ppContent;
	}
	
	public String getLastModificationDate() {
		return lastModificationDate;
	}
	
	public void setLastModificationDate(String lastModificationDate) {
		this.lastModificationDate = lastModificationDate;
	}
	
	public String getResult() {
		return result;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	
	public String getErrorDescription() {
		return errorDescription;
	}
	
	public void setErrorDescription(String errorDescription) {
		this.errorDescription = errorDescription;
	}

}
