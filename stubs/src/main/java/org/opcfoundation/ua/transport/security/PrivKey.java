/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * an RSA private key.
 */

package org.opcfoundation.ua.transport.security;

import java.security.interfaces.RSAPrivateKey;

public class PrivKey {

	private final RSAPrivateKey privateKey;

	public PrivKey(RSAPrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	public RSAPrivateKey getPrivateKey() {
		return privateKey;
	}
}
