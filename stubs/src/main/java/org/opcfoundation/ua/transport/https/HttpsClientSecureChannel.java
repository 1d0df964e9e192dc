/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a channel over HTTPS: not supported by this stand-in (open() fails).
 */

package org.opcfoundation.ua.transport.https;

import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.encoding.EncoderContext;
import org.opcfoundation.ua.transport.SecureChannel;
import org.opcfoundation.ua.transport.TransportChannelSettings;

public class HttpsClientSecureChannel implements SecureChannel {

	private final HttpsClient client;
	private String url;

	public HttpsClientSecureChannel(HttpsClient client) {
		this.client = client;
	}

	@Override
	public void initialize(String url, TransportChannelSettings settings, EncoderContext context) {
		// Only the URL is kept; the stack's channel also configures itself from the settings and
		// context.
		this.url = url;
	}

	@Override
	public void open() throws ServiceResultException {
		throw new ServiceResultException("Transport " + client.getProtocol() + " is not supported, only opc.tcp");
	}

	@Override
	public String getConnectURL() {
		return url;
	}

	@Override
	public void close() {
		// never opened
	}

	@Override
	public void dispose() {
		url = null;
	}
}
