/*
 * Bean carrying the outcome of an operation: device id, devSN, program id, otp, a result word such
 * as "success" or "error", an error description and an optional id. The upload task builds it with
 * the six-argument constructor and hands it to makeUploadResultRequest.
 */
package com.dranomex.weblogger.services.hono.leonardodnc.beans;

public class ResultRequest {
	
	/**
	 * A primitive int, so callers must supply a value and cannot pass null.
	 */
	private int deviceId;
	private String devSN;
	private String ppId;
	private String otp;
	private String result;
	private String errorDescription = "";
	/**
	 * Defaults to empty and is set only by the seven-argument constructor or the setter.
	 */
	private String id = "";
	
	public ResultRequest() {
	}
	
	public ResultRequest(int deviceId, String devSN, String ppId, String otp, String result, String errorDescription, String id) {
		super();
		this.deviceId = deviceId;
		this.devSN = devSN;
		this.ppId = ppId;
		this.otp = otp;
		this.result = result;
		this.errorDescription = errorDescription;
		this.id = id;
	}
	
	/**
	 * Leaves id at its empty default, while errorDescription takes the argument as given.
	 */
	public ResultRequest(int deviceId, String devSN, String ppId, String otp, String result, String errorDescription) {
		super();
		this.deviceId = deviceId;
		this.devSN = devSN;
		this.ppId = ppId;
		this.otp = otp;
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
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
}
