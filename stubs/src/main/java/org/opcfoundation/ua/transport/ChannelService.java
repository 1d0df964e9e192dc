/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * the services run on a secure channel: GetEndpoints, done by Eclipse Milo's discovery client.
 */

package org.opcfoundation.ua.transport;

import java.util.List;
import java.util.concurrent.ExecutionException;

import org.opcfoundation.ua.builtintypes.ByteString;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedByte;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.GetEndpointsRequest;
import org.opcfoundation.ua.core.GetEndpointsResponse;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.ResponseHeader;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.core.UserTokenType;
import org.eclipse.milo.opcua.stack.client.DiscoveryClient;

public class ChannelService {

	private final SecureChannel channel;

	public ChannelService(SecureChannel channel) {
		this.channel = channel;
	}

	/**
	 * Unlike the stack, which sends this request over the channel it was built on, this stub uses
	 * the channel only for its connect URL, reads nothing from the request but the endpoint URL,
	 * and fetches the endpoints over a separate Milo discovery connection; the response header
	 * carries no timestamp.
	 */
	public GetEndpointsResponse GetEndpoints(GetEndpointsRequest request) throws ServiceResultException {
		String url = request.getEndpointUrl() != null && !request.getEndpointUrl().isEmpty() ? request.getEndpointUrl() : channel.getConnectURL();
		return new GetEndpointsResponse(new ResponseHeader(null, StatusCode.GOOD), discover(url));
	}

	/**
	 * The endpoints a server offers at the URL.
	 */
	public static EndpointDescription[] discover(String url) throws ServiceResultException {
		try {
			return fromMilo(DiscoveryClient.getEndpoints(url).get());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ServiceResultException(e);
		} catch (ExecutionException e) {
			throw new ServiceResultException(e.getCause());
		}
	}

	static EndpointDescription[] fromMilo(List<org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription> list) {
		EndpointDescription[] out = new EndpointDescription[list.size()];
		for (int i = 0; i < out.length; i++) {
			org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription m = list.get(i);
			EndpointDescription e = new EndpointDescription();
			e.setEndpointUrl(m.getEndpointUrl());
			e.setSecurityPolicyUri(m.getSecurityPolicyUri());
			e.setSecurityMode(MessageSecurityMode.valueOf(m.getSecurityMode().name()));
			e.setServerCertificate(m.getServerCertificate() != null && m.getServerCertificate().isNotNull() ? ByteString.valueOf(m.getServerCertificate().bytesOrEmpty()) : null);
			e.setTransportProfileUri(m.getTransportProfileUri());
			e.setSecurityLevel(m.getSecurityLevel() != null ? UnsignedByte.valueOf(m.getSecurityLevel().longValue()) : null);
			if (m.getServer() != null) {
				org.eclipse.milo.opcua.stack.core.types.structured.ApplicationDescription s = m.getServer();
				e.setServer(new ApplicationDescription(s.getApplicationUri(), s.getProductUri(),
						s.getApplicationName() != null ? new LocalizedText(s.getApplicationName().getText(), s.getApplicationName().getLocale()) : null,
						s.getDiscoveryUrls()));
			}
			org.eclipse.milo.opcua.stack.core.types.structured.UserTokenPolicy[] tokens = m.getUserIdentityTokens();
			UserTokenPolicy[] policies = new UserTokenPolicy[tokens != null ? tokens.length : 0];
			for (int j = 0; j < policies.length; j++) {
				org.eclipse.milo.opcua.stack.core.types.structured.UserTokenPolicy t = tokens[j];
				policies[j] = new UserTokenPolicy(t.getPolicyId(), UserTokenType.valueOf(t.getTokenType().name()), t.getIssuedTokenType(), t.getIssuerEndpointUrl(), t.getSecurityPolicyUri());
			}
			e.setUserIdentityTokens(policies);
			out[i] = e;
		}
		return out;
	}
}
