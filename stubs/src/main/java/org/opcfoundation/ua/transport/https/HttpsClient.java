/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * the HTTPS transport; Milo's client has no HTTPS transport, so it is not available here.
 */

package org.opcfoundation.ua.transport.https;

public class HttpsClient {

	private final String protocol;

	public HttpsClient(String protocol) {
		this.protocol = protocol;
	}

	public String getProtocol() {
		return protocol;
	}
}
