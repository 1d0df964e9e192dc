/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * answer to an identity request.
 */

package com.dranomex.remotecomm.mqtt.payloads;

import com.dranomex.remotecomm.mqtt.basemessages.IPayload;
import com.dranomex.remotecomm.mqtt.payloads.beans.UserDetailsV1;

public class IdentityPayloadV1 implements IPayload {

	private static final long serialVersionUID = 1L;

	private UserDetailsV1 details;

	public IdentityPayloadV1() {
	}

	public IdentityPayloadV1(UserDetailsV1 details) {
		this.details = details;
	}

	public UserDetailsV1 getDetails() {
		return details;
	}

	public void setDetails(UserDetailsV1 details) {
		this.details = details;
	}

}
