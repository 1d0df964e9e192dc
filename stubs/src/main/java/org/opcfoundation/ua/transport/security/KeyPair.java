/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * an application instance certificate with its private key.
 */

package org.opcfoundation.ua.transport.security;

public class KeyPair {

	private final Cert certificate;
	private final PrivKey privateKey;

	public KeyPair(Cert certificate, PrivKey privateKey) {
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	public Cert getCertificate() {
		return certificate;
	}

	public PrivKey getPrivateKey() {
		return privateKey;
	}

	/** the same pair as java.security types (for Milo) */
	public java.security.KeyPair toJavaKeyPair() {
		return new java.security.KeyPair(certificate.getCertificate().getPublicKey(), privateKey.getPrivateKey());
	}
}
