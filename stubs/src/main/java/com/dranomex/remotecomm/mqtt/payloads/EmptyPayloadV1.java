/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * payload of a request that carries no data.
 */

package com.dranomex.remotecomm.mqtt.payloads;

import com.dranomex.remotecomm.mqtt.basemessages.IPayload;

public class EmptyPayloadV1 implements IPayload {

	private static final long serialVersionUID = 1L;


	public EmptyPayloadV1() {
	}

}
