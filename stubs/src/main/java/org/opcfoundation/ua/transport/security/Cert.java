/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * an X.509 certificate.
 */

package org.opcfoundation.ua.transport.security;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

public class Cert {

	private final X509Certificate certificate;

	public Cert(X509Certificate certificate) {
		this.certificate = certificate;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	public byte[] getEncoded() {
		try {
			return certificate.getEncoded();
		} catch (CertificateEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
