/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * an endpoint of a server: URL, security and accepted user identities.
 */

package org.opcfoundation.ua.core;

import org.opcfoundation.ua.builtintypes.ByteString;
import org.opcfoundation.ua.builtintypes.UnsignedByte;

public class EndpointDescription implements Cloneable {

	private String endpointUrl;
	private ApplicationDescription server;
	private ByteString serverCertificate;
	private MessageSecurityMode securityMode;
	private String securityPolicyUri;
	private UserTokenPolicy[] userIdentityTokens;
	private String transportProfileUri;
	private UnsignedByte securityLevel;

	public String getEndpointUrl() {
		return endpointUrl;
	}

	public void setEndpointUrl(String endpointUrl) {
		this.endpointUrl = endpointUrl;
	}

	public ApplicationDescription getServer() {
		return server;
	}

	public void setServer(ApplicationDescription server) {
		this.server = server;
	}

	public ByteString getServerCertificate() {
		return serverCertificate;
	}

	public void setServerCertificate(ByteString serverCertificate) {
		this.serverCertificate = serverCertificate;
	}

	public MessageSecurityMode getSecurityMode() {
		return securityMode;
	}

	public void setSecurityMode(MessageSecurityMode securityMode) {
		this.securityMode = securityMode;
	}

	public String getSecurityPolicyUri() {
		return securityPolicyUri;
	}

	public void setSecurityPolicyUri(String securityPolicyUri) {
		this.securityPolicyUri = securityPolicyUri;
	}

	public UserTokenPolicy[] getUserIdentityTokens() {
		return userIdentityTokens;
	}

	public void setUserIdentityTokens(UserTokenPolicy[] userIdentityTokens) {
		this.userIdentityTokens = userIdentityTokens;
	}

	public String getTransportProfileUri() {
		return transportProfileUri;
	}

	public void setTransportProfileUri(String transportProfileUri) {
		this.transportProfileUri = transportProfileUri;
	}

	public UnsignedByte getSecurityLevel() {
		return securityLevel;
	}

	public void setSecurityLevel(UnsignedByte securityLevel) {
		this.securityLevel = securityLevel;
	}

	/** true when the channel is signed or encrypted, so the client needs its certificate */
	public boolean needsCertificate() {
		return securityMode == MessageSecurityMode.Sign || securityMode == MessageSecurityMode.SignAndEncrypt;
	}

	@Override
	public EndpointDescription clone() {
		try {
			// Shallow copy: the clone shares its server description and user token policy array
			// with this object, unlike the stack's generated clone, which copies both.
			return (EndpointDescription) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return "EndpointDescription(" + endpointUrl + ", " + securityMode + ", " + securityPolicyUri + ")";
	}
}
