/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * a kind of user identity the server accepts.
 */

package org.opcfoundation.ua.core;

/**
 * Unlike the real stack's class, this one does not extend AbstractStructure, so it is neither
 * IEncodeable nor cloneable.
 */
public class UserTokenPolicy {

	private String policyId;
	private UserTokenType tokenType;
	private String issuedTokenType;
	private String issuerEndpointUrl;
	private String securityPolicyUri;

	public UserTokenPolicy() {
	}

	public UserTokenPolicy(String policyId, UserTokenType tokenType, String issuedTokenType, String issuerEndpointUrl, String securityPolicyUri) {
		this.policyId = policyId;
		this.tokenType = tokenType;
		this.issuedTokenType = issuedTokenType;
		this.issuerEndpointUrl = issuerEndpointUrl;
		this.securityPolicyUri = securityPolicyUri;
	}

	public String getPolicyId() {
		return policyId;
	}

	public void setPolicyId(String policyId) {
		this.policyId = policyId;
	}

	public UserTokenType getTokenType() {
		return tokenType;
	}

	public void setTokenType(UserTokenType tokenType) {
		this.tokenType = tokenType;
	}

	public String getIssuedTokenType() {
		return issuedTokenType;
	}

	public void setIssuedTokenType(String issuedTokenType) {
		this.issuedTokenType = issuedTokenType;
	}

	public String getIssuerEndpointUrl() {
		return issuerEndpointUrl;
	}

	public void setIssuerEndpointUrl(String issuerEndpointUrl) {
		this.issuerEndpointUrl = issuerEndpointUrl;
	}

	public String getSecurityPolicyUri() {
		return securityPolicyUri;
	}

	public void setSecurityPolicyUri(String securityPolicyUri) {
		this.securityPolicyUri = securityPolicyUri;
	}

}
