/*
 * Plain data holder for a command of the LeonardoDncCommand kind plus its target device and file
 * details; unlike the other messages it has no base class, no timestamp and no toJson of its own.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.messagebeans.solumn.GatewayPtlMessage;

public class LeonardoDncMessage {

	/**
	 * The four commands this message can carry; Gson and similar mappers encode them by constant
	 * name, so renaming a constant changes the wire format.
	 */
	public enum LeonardoDncCommand {
		UPLOAD, DOWNLOAD, LIST, LABEL_WRITE 
	}
	
	private LeonardoDncCommand command;

	/**
	 * Integer rather than int so an absent device can stay null.
	 */
	private Integer deviceId;

	private String id;
	
	/**
	 * Unlike the base message's devSn, nothing fills this automatically; the caller must set it.
	 */
	private String devSN;

	private String ppId;

	private String otp;

	private String path;
	
	private String partProgramFileName;
	
	/**
	 * Nested message from the solumn package, carried along as is; this class does not read it.
	 */
	private GatewayPtlMessage gatewayPtlMessage;
	
	public LeonardoDncCommand getCommand() {
		return command;
	}

	public void setCommand(LeonardoDncCommand command) {
		this.command = command;
	}

	public Integer getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(Integer deviceId) {
		this.deviceId = deviceId;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPartProgramFileName() {
		return partProgramFileName;
	}

	public void setPartProgramFileName(String partProgramFileName) {
		this.partProgramFileName = partProgramFileName;
	}

	public GatewayPtlMessage getGatewayPtlMessage() {
		return gatewayPtlMessage;
	}

	public void setGatewayPtlMessage(GatewayPtlMessage gatewayPtlMessage) {
		this.gatewayPtlMessage = gatewayPtlMessage;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDevSN() {
		return devSN;
	}

	public void setDevSN(String devSN) {
		this.devSN = devSN;
	}
	
}
