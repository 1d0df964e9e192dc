/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * settings of the opc.tcp transport: certificate validator and client certificate and key.
 */

package org.opcfoundation.ua.transport.tcp.io;

import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.CertificateValidator;
import org.opcfoundation.ua.transport.security.PrivKey;

public class OpcTcpSettings {

	private CertificateValidator certificateValidator;
	private Cert clientCertificate;
	private PrivKey privKey;

	public CertificateValidator getCertificateValidator() {
		return certificateValidator;
	}

	public void setCertificateValidator(CertificateValidator certificateValidator) {
		this.certificateValidator = certificateValidator;
	}

	public Cert getClientCertificate() {
		return clientCertificate;
	}

	public void setClientCertificate(Cert clientCertificate) {
		this.clientCertificate = clientCertificate;
	}

	public PrivKey getPrivKey() {
		return privKey;
	}

	public void setPrivKey(PrivKey privKey) {
		this.privKey = privKey;
	}

	/** copies the settings of another instance */
	public void readFrom(OpcTcpSettings other) {
		if (other != null) {
			this.certificateValidator = other.certificateValidator;
			this.clientCertificate = other.clientCertificate;
			this.privKey = other.privKey;
		}
	}
}
