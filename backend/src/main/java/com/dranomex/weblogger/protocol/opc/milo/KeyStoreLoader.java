/*
 * Yields the OPC UA client's certificate, its chain, and a key pair rebuilt from the stored
 * private key, all read from one alias in the keystore file under baseDir. load must be called
 * before the getters, which otherwise return null, and it returns this so calls can be chained. An
 * existing file is always reused and never regenerated.
 */
package com.dranomex.weblogger.protocol.opc.milo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.eclipse.milo.opcua.stack.core.util.SelfSignedCertificateBuilder;
import org.eclipse.milo.opcua.stack.core.util.SelfSignedCertificateGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the key pair and certificate of the OPC UA client from a PKCS12 keystore in the given
 * security directory. The first time, a 2048-bit RSA key pair and a self-signed certificate for
 * the client application URI are created and saved there.
 */
public class KeyStoreLoader {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private static final String KEYSTORE_FILE = "weblogger-client.pfx";
	private static final String CLIENT_ALIAS = "client-ai";
	private static final String APP_NAME = "Sampleworks";
	/**
	 * One password protects both the keystore file and the key entry inside it.
	 */
	private static final char[] KEYSTORE_PWD = "<CERT_PASSWORD>".toCharArray();

	private X509Certificate[] clientCertificateChain;
	private X509Certificate clientCertificate;
	private KeyPair clientKeyPair;

	public KeyStoreLoader load(Path baseDir) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");

		Path serverKeyStore = baseDir.resolve(KEYSTORE_FILE);

		logger.info("Loading KeyStore at {}", serverKeyStore);

		if (!Files.exists(serverKeyStore)) {
			// Loading from a null stream initialises an empty keystore to receive the new entry.
			keyStore.load(null, KEYSTORE_PWD);

			KeyPair keyPair = SelfSignedCertificateGenerator.generateRsaKeyPair(2048);

			SelfSignedCertificateBuilder builder = new SelfSignedCertificateBuilder(keyPair)
					.setCommonName(APP_NAME)
					.setApplicationUri(APP_NAME)
					.addDnsName("localhost")
					.addIpAddress("127.0.0.1");

			// The local host name is added too, so servers checking the host see a match.
			try {
				String hostName = InetAddress.getLocalHost().getHostName();
				if (!"localhost".equalsIgnoreCase(hostName)) {
					builder.addDnsName(hostName);
				}
			} catch (Exception e) {
				logger.warn("Host name not available for the certificate: {}", e.getMessage());
			}

			X509Certificate certificate = builder.build();

			// The chain holds only the self-signed certificate. The file is written before the
			// entry is read back below, so both branches share the same lookup code.
			keyStore.setKeyEntry(CLIENT_ALIAS, keyPair.getPrivate(), KEYSTORE_PWD, new X509Certificate[] { certificate });
			try (OutputStream out = Files.newOutputStream(serverKeyStore)) {
				keyStore.store(out, KEYSTORE_PWD);
			}
		} else {
			try (InputStream in = Files.newInputStream(serverKeyStore)) {
				keyStore.load(in, KEYSTORE_PWD);
			}
		}

		// If the alias holds no private key, for example in a file built elsewhere, no field is
		// set and the getters keep returning null or values from an earlier load.
		Key clientPrivateKey = keyStore.getKey(CLIENT_ALIAS, KEYSTORE_PWD);
		if (clientPrivateKey instanceof PrivateKey) {
			clientCertificate = (X509Certificate) keyStore.getCertificate(CLIENT_ALIAS);

			Certificate[] chain = keyStore.getCertificateChain(CLIENT_ALIAS);
			clientCertificateChain = Arrays.stream(chain)
					.map(X509Certificate.class::cast)
					.toArray(X509Certificate[]::new);

			// The public key is taken from the stored certificate, so the pair always matches the
			// certificate under the alias.
			PublicKey clientPublicKey = clientCertificate.getPublicKey();
			clientKeyPair = new KeyPair(clientPublicKey, (PrivateKey) clientPrivateKey);
		}

		return this;
	}

	public X509Certificate getClientCertificate() {
		return clientCertificate;
	}

	public X509Certificate[] getClientCertificateChain() {
		return clientCertificateChain;
	}

	public KeyPair getClientKeyPair() {
		return clientKeyPair;
	}
}
