/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * choice of endpoints and creation of user identity tokens.
 */

package org.opcfoundation.ua.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.List;

import org.opcfoundation.ua.builtintypes.ByteString;
import org.opcfoundation.ua.common.ServiceResultException;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.MessageSecurityMode;
import org.opcfoundation.ua.core.SignatureData;
import org.opcfoundation.ua.core.UserIdentityToken;
import org.opcfoundation.ua.core.UserNameIdentityToken;
import org.opcfoundation.ua.core.UserTokenPolicy;
import org.opcfoundation.ua.core.UserTokenType;
import org.opcfoundation.ua.core.X509IdentityToken;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.SecurityPolicy;

public final class EndpointUtil {

	private EndpointUtil() {
	}

	public static EndpointDescription[] selectByMessageSecurityMode(EndpointDescription[] endpoints, MessageSecurityMode mode) {
		List<EndpointDescription> out = new ArrayList<>();
		for (EndpointDescription e : endpoints) {
			if (e.getSecurityMode() == mode) {
				out.add(e);
			}
		}
		return out.toArray(new EndpointDescription[0]);
	}

	public static EndpointDescription[] selectBySecurityPolicy(EndpointDescription[] endpoints, SecurityPolicy policy) {
		List<EndpointDescription> out = new ArrayList<>();
		for (EndpointDescription e : endpoints) {
			if (policy.getPolicyUri().equals(e.getSecurityPolicyUri())) {
				out.add(e);
			}
		}
		return out.toArray(new EndpointDescription[0]);
	}

	/** the endpoints whose URL has the scheme of the given URL */
	public static EndpointDescription[] selectByUrl(EndpointDescription[] endpoints, String url) {
		String scheme = url.contains("://") ? url.substring(0, url.indexOf("://")).toLowerCase() : url.toLowerCase();
		List<EndpointDescription> out = new ArrayList<>();
		for (EndpointDescription e : endpoints) {
			if (e.getEndpointUrl() != null && e.getEndpointUrl().toLowerCase().startsWith(scheme)) {
				out.add(e);
			}
		}
		return out.toArray(new EndpointDescription[0]);
	}

	/**
	 * The most secure endpoint for the URL's scheme (highest security level, then mode).
	 *
	 * @throws IllegalArgumentException when none fits
	 */
	public static EndpointDescription select(EndpointDescription[] endpoints, String url) {
		EndpointDescription best = null;
		for (EndpointDescription e : selectByUrl(endpoints, url)) {
			if (best == null || rank(e) > rank(best)) {
				best = e;
			}
		}
		if (best == null) {
			throw new IllegalArgumentException("No endpoint for " + url);
		}
		return best;
	}

	private static long rank(EndpointDescription e) {
		long level = e.getSecurityLevel() != null ? e.getSecurityLevel().getValue() : 0;
		return level * 10 + (e.getSecurityMode() != null ? e.getSecurityMode().ordinal() : 0);
	}

	public static String getHostname() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	private static UserTokenPolicy policy(EndpointDescription e, UserTokenType type) throws ServiceResultException {
		if (e.getUserIdentityTokens() != null) {
			for (UserTokenPolicy p : e.getUserIdentityTokens()) {
				if (p.getTokenType() == type) {
					return p;
				}
			}
		}
		throw new ServiceResultException("The endpoint accepts no " + type + " identity");
	}

	public static UserIdentityToken createAnonymousIdentityToken(EndpointDescription endpoint) throws ServiceResultException {
		return new UserIdentityToken(policy(endpoint, UserTokenType.Anonymous).getPolicyId());
	}

	/**
	 * A user name token; the password is kept as given (the session hands it to Milo, which
	 * encrypts it as the endpoint's policy asks).
	 */
	public static UserNameIdentityToken createUserNameIdentityToken(EndpointDescription endpoint, byte[] serverNonce, String userName, String password) throws ServiceResultException {
		// serverNonce is not used here, while the OPC Foundation stack uses it with the server
		// certificate to encrypt the password in the token.
		UserTokenPolicy p = policy(endpoint, UserTokenType.UserName);
		return new UserNameIdentityToken(p.getPolicyId(), userName, ByteString.valueOf(password.getBytes(java.nio.charset.StandardCharsets.UTF_8)), p.getSecurityPolicyUri());
	}

	/**
	 * A certificate token, with the signature of the server certificate and nonce (SHA256withRSA)
	 * put in signatureData.
	 */
	public static X509IdentityToken createX509IdentityToken(EndpointDescription endpoint, byte[] serverNonce, Cert certificate, RSAPrivateKey key, SignatureData signatureData) throws ServiceResultException {
		UserTokenPolicy p = policy(endpoint, UserTokenType.Certificate);
		try {
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initSign(key);
			if (endpoint.getServerCertificate() != null) {
				s.update(endpoint.getServerCertificate().getValue());
			}
			if (serverNonce != null) {
				s.update(serverNonce);
			}
			signatureData.setAlgorithm("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
			signatureData.setSignature(ByteString.valueOf(s.sign()));
		} catch (java.security.GeneralSecurityException e) {
			throw new ServiceResultException(e);
		}
		return new X509IdentityToken(p.getPolicyId(), ByteString.valueOf(certificate.getEncoded()));
	}
}
