/*
 * Reply that Gson fills from decrypted JSON; only response is read.
 */
package com.dranomex.weblogger.protocol.okuma.protocolcontroller;

public class OkumaResponse {
	
	private String response;

	public OkumaResponse(String response) {
			this.response = response;
	}

	public String getResponse() {
		return response;
	}
}
