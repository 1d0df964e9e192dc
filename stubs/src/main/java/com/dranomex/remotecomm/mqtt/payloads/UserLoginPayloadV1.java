/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * answer to a login request.
 */

package com.dranomex.remotecomm.mqtt.payloads;

import com.dranomex.remotecomm.common.entities.UserLoginInfo;
import com.dranomex.remotecomm.mqtt.basemessages.IPayload;

public class UserLoginPayloadV1 implements IPayload {

	private static final long serialVersionUID = 1L;

	private UserLoginInfo info;

	public UserLoginPayloadV1() {
	}

	public UserLoginPayloadV1(UserLoginInfo info) {
		this.info = info;
	}

	public UserLoginInfo getInfo() {
		return info;
	}

	public void setInfo(UserLoginInfo info) {
		this.info = info;
	}

}
