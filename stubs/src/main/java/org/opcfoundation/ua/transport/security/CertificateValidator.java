/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * decides whether a server certificate is trusted.
 */

package org.opcfoundation.ua.transport.security;

public interface CertificateValidator {

	/** trusts every certificate */
	CertificateValidator ALLOW_ALL = cert -> true;

	boolean isTrusted(Cert certificate);
}
