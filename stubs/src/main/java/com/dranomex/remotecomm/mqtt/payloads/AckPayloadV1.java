/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * acknowledge: outcome, message and error detail.
 */

package com.dranomex.remotecomm.mqtt.payloads;

import com.dranomex.remotecomm.mqtt.basemessages.IPayload;

public class AckPayloadV1 implements IPayload {

	private static final long serialVersionUID = 1L;

	private Boolean result;
	private String message;
	private String detail;

	public AckPayloadV1() {
	}

	public AckPayloadV1(Boolean result, String message, String detail) {
		this.result = result;
		this.message = message;
		this.detail = detail;
	}

	public Boolean getResult() {
		return result;
	}

	public void setResult(Boolean result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

}
