/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * user identity (anonymous when of this class only).
 */

package org.opcfoundation.ua.core;

public class UserIdentityToken {

	private String policyId;

	public UserIdentityToken() {
	}

	public UserIdentityToken(String policyId) {
		this.policyId = policyId;
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

}
