/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * security policies, named by their URI (those of Milo).
 */

package org.opcfoundation.ua.transport.security;

public final class SecurityPolicy {

	public static final SecurityPolicy NONE = new SecurityPolicy(org.eclipse.milo.opcua.stack.core.security.SecurityPolicy.None);
	public static final SecurityPolicy BASIC128RSA15 = new SecurityPolicy(org.eclipse.milo.opcua.stack.core.security.SecurityPolicy.Basic128Rsa15);
	public static final SecurityPolicy BASIC256 = new SecurityPolicy(org.eclipse.milo.opcua.stack.core.security.SecurityPolicy.Basic256);
	public static final SecurityPolicy BASIC256SHA256 = new SecurityPolicy(org.eclipse.milo.opcua.stack.core.security.SecurityPolicy.Basic256Sha256);
	public static final SecurityPolicy AES128_SHA256_RSAOAEP = new SecurityPolicy(org.eclipse.milo.opcua.stack.core.security.SecurityPolicy.Aes128_Sha256_RsaOaep);
	public static final SecurityPolicy AES256_SHA256_RSAPSS = new SecurityPolicy(org.eclipse.milo.opcua.stack.core.security.SecurityPolicy.Aes256_Sha256_RsaPss);

	/**
	 * Only the URI is kept, unlike the OPC Foundation stack's SecurityPolicy, which also carries
	 * the policy's algorithms and key sizes.
	 */
	private final String policyUri;

	private SecurityPolicy(org.eclipse.milo.opcua.stack.core.security.SecurityPolicy milo) {
		this.policyUri = milo.getUri();
	}

	public String getPolicyUri() {
		return policyUri;
	}

	@Override
	public String toString() {
		return policyUri;
	}
}
