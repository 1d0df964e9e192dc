/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * certificate identity.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ByteString;

public class X509IdentityToken extends UserIdentityToken {

	private ByteString certificateData;

	public ByteString getCertificateData() {
		return certificateData;
	}

	public void setCertificateData(ByteString certificateData) {
		this.certificateData = certificateData;
	}

	public X509IdentityToken(String policyId, ByteString certificateData) {
		super(policyId);
		this.certificateData = certificateData;
	}

}
