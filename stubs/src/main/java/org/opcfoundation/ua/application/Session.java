/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * the data of a session: nonces and client certificate.
 */

package org.opcfoundation.ua.application;

import org.opcfoundation.ua.builtintypes.ByteString;
import org.opcfoundation.ua.transport.security.Cert;

public class Session {

	private final ByteString clientNonce;
	private final ByteString serverNonce;
	private final Cert clientCertificate;

	Session(ByteString clientNonce, ByteString serverNonce, Cert clientCertificate) {
		this.clientNonce = clientNonce;
		this.serverNonce = serverNonce;
		this.clientCertificate = clientCertificate;
	}

	public byte[] getClientNonce() {
		return clientNonce.getValue();
	}

	public ByteString getServerNonce() {
		return serverNonce;
	}

	public Cert getClientCertificate() {
		return clientCertificate;
	}
}
