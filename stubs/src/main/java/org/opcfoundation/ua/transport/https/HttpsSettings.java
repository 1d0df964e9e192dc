/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * settings of the HTTPS transport (only the certificate validator is kept).
 */

package org.opcfoundation.ua.transport.https;

import org.opcfoundation.ua.transport.security.CertificateValidator;

public class HttpsSettings {

	private CertificateValidator certificateValidator;

	public CertificateValidator getCertificateValidator() {
		return certificateValidator;
	}

	public void setCertificateValidator(CertificateValidator certificateValidator) {
		this.certificateValidator = certificateValidator;
	}

	public void readFrom(HttpsSettings other) {
		if (other != null) {
			this.certificateValidator = other.certificateValidator;
		}
	}
}
