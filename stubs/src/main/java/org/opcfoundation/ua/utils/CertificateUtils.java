/*
 * Stand-in for the OPC Foundation UA Java stack (org.opcfoundation.ua, not served):
 * creation (with Eclipse Milo's self-signed certificate builder) and storage (PKCS#12 key store)
 * of application instance certificates.
 */

package org.opcfoundation.ua.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.time.Period;

import org.eclipse.milo.opcua.stack.core.util.SelfSignedCertificateBuilder;
import org.opcfoundation.ua.transport.security.Cert;
import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.transport.security.PrivKey;

public final class CertificateUtils {

	private CertificateUtils() {
	}

	public static KeyPair createApplicationInstanceCertificate(String commonName, String organisation, String applicationUri, int validityDays, String... hostNames) throws IOException, GeneralSecurityException {
		java.security.KeyPair keys = newRsaKeys();
		SelfSignedCertificateBuilder b = new SelfSignedCertificateBuilder(keys).setCommonName(commonName)
				.setValidityPeriod(Period.ofDays(validityDays)).setApplicationUri(applicationUri);
		if (organisation != null) {
			b.setOrganization(organisation);
		}
		if (hostNames != null) {
			for (String h : hostNames) {
				if (h != null && !h.isEmpty()) {
					b.addDnsName(h);
				}
			}
		}
		return build(b, keys);
	}

	public static KeyPair createIssuerCertificate(String commonName, int validityDays, KeyPair issuer) throws GeneralSecurityException {
		java.security.KeyPair keys = newRsaKeys();
		// The issuer argument is ignored and the result is always self-signed, unlike the OPC
		// Foundation stack, which signs the new certificate with the issuer when one is given.
		return build(new SelfSignedCertificateBuilder(keys).setCommonName(commonName).setValidityPeriod(Period.ofDays(validityDays)), keys);
	}

	private static java.security.KeyPair newRsaKeys() throws GeneralSecurityException {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	private static KeyPair build(SelfSignedCertificateBuilder b, java.security.KeyPair keys) throws GeneralSecurityException {
		try {
			return new KeyPair(new Cert(b.build()), new PrivKey((RSAPrivateKey) keys.getPrivate()));
		} catch (GeneralSecurityException e) {
			throw e;
		} catch (Exception e) {
			throw new GeneralSecurityException(e);
		}
	}

	private static KeyStore load(String path, String storePassword) throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		File f = new File(path);
		if (f.exists() && f.length() > 0) {
			try (InputStream in = new FileInputStream(f)) {
				ks.load(in, storePassword.toCharArray());
			}
		} else {
			ks.load(null, null);
		}
		return ks;
	}

	/**
	 * @return the pair stored under the alias, or null when there is none
	 */
	public static KeyPair loadKeyPairFromProtectedStore(String path, String alias, String storePassword, String keyPassword) throws IOException, GeneralSecurityException {
		KeyStore ks = load(path, storePassword);
		if (!ks.isKeyEntry(alias)) {
			return null;
		}
		PrivateKey key = (PrivateKey) ks.getKey(alias, keyPassword.toCharArray());
		return new KeyPair(new Cert((X509Certificate) ks.getCertificate(alias)), new PrivKey((RSAPrivateKey) key));
	}

	public static boolean saveKeyPairToProtectedStore(KeyPair keyPair, String path, String alias, String storePassword, String keyPassword)
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		File f = new File(path);
		if (f.exists() && f.length() > 0) {
			try (InputStream in = new FileInputStream(f)) {
				ks.load(in, storePassword.toCharArray());
			}
		} else {
			ks.load(null, null);
		}
		ks.setKeyEntry(alias, keyPair.getPrivateKey().getPrivateKey(), keyPassword.toCharArray(), new Certificate[] { keyPair.getCertificate().getCertificate() });
		try (OutputStream out = new FileOutputStream(path)) {
			ks.store(out, storePassword.toCharArray());
		}
		return true;
	}
}
