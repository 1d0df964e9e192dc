/*
 * Turns the first PEM object in a stream into a JCA PrivateKey with Bouncy Castle, accepting
 * either a key pair or a PrivateKeyInfo, then checks its algorithm against the expected one.
 */
package com.dranomex.weblogger.web.client.controller.config.awsService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * Legge una chiave privata in formato PEM (PKCS#1 "RSA PRIVATE KEY" o PKCS#8 "PRIVATE KEY"),
 * come quella restituita da AWS IoT alla creazione di chiavi e certificato.
 */
public class PrivateKeyReader {

	/**
	 * Static methods only; no instances are made.
	 */
	private PrivateKeyReader() { }

	/**
	 * @param stream    contenuto PEM
	 * @param algorithm algoritmo atteso (es. "RSA"); null per accettare quello della chiave
	 * @return la chiave privata, null se lo stream non contiene una chiave privata
	 * @throws IOException se il PEM non e' leggibile o la chiave non e' dell'algoritmo atteso
	 */
	public static PrivateKey getPrivateKey(InputStream stream, String algorithm) throws IOException {
		// Closing the parser also closes the reader, and with it the caller's stream.
		try (PEMParser parser = new PEMParser(new InputStreamReader(stream, StandardCharsets.US_ASCII))) {
			// Only the first object is read. Null at end of stream, or any other object type,
			// leaves key null.
			final Object object = parser.readObject();
			final JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
			PrivateKey key = null;
			if (object instanceof PEMKeyPair) {
				key = converter.getKeyPair((PEMKeyPair) object).getPrivate();
			} else if (object instanceof PrivateKeyInfo) {
				key = converter.getPrivateKey((PrivateKeyInfo) object);
			}
			// The match ignores case, so "rsa" matches a key reporting "RSA". The check is skipped
			// when no key was found, so that case returns null.
			if (key != null && algorithm != null && !algorithm.equalsIgnoreCase(key.getAlgorithm())) {
				throw new IOException("Algoritmo della chiave " + key.getAlgorithm() + " diverso da " + algorithm);
			}
			return key;
		}
	}
}
