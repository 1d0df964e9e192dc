/*
 * Manages a keystore file named webloggerKeystore.p12 under WEBLOGGER_HOME, plus key pairs built
 * with the OPC UA stack's CertificateUtils. getKeyStore loads the file, or creates and saves an
 * empty store on first use. loadKeypair and saveKeypair read and write entries at the same path,
 * using the shared store password and a per-entry password. The generate and create methods build
 * key pairs without storing them. Failures come back as null or false, except in
 * createApplicationInstanceCertificate, which throws.
 */
package com.dranomex.weblogger.protocol.isac.certs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.opcfoundation.ua.transport.security.KeyPair;
import org.opcfoundation.ua.utils.CertificateUtils;

public class WebloggerKeyStore {

	private static String KEYSTORE_PWD = "<KEYSTORE_PASSWORD>";
	/**
	 * Fixed at class load; if WEBLOGGER_HOME is unset, concatenation makes the path start with
	 * "null".
	 */
	private static String keystorePath = System.getProperty("WEBLOGGER_HOME") + File.separator + "webloggerKeystore.p12";

	public KeyStore getKeyStore() {
		try {
			return getOrCreateKeyStore();
		} catch (Exception e) {
			// Any failure, such as an unreadable file or a wrong password, yields null, so callers
			// must check the result.
			return null;
		}
	}

	private static KeyStore getOrCreateKeyStore() throws Exception {
		File file = new File(keystorePath);
		KeyStore keyStore = KeyStore.getInstance("JKS");

		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				keyStore.load(in, KEYSTORE_PWD.toCharArray());
			}
		}
		else {
			keyStore.load(null, null); // Must initialize the keystore when it's a new file
			// Saving the empty store at once means the next call takes the load branch.
			try (FileOutputStream out = new FileOutputStream(file)) {
				keyStore.store(out, KEYSTORE_PWD.toCharArray());
			}
		}

		return keyStore;
	}

	public static KeyPair loadKeypair(String alias, String cert_password) {
		KeyPair loadedKey = null;
		try {
			loadedKey = CertificateUtils.loadKeyPairFromProtectedStore(keystorePath, alias, KEYSTORE_PWD, cert_password);
			return loadedKey;
		} catch (Exception e) {
			return null;
		}
	}

	public static KeyPair generateKeypair(String alias) {
		try {

			// The key pair is valid for 3650 days, about ten years. It is only returned, and
			// saveKeypair must be called to keep it.
			return CertificateUtils.createIssuerCertificate(alias, 3650, null);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean saveKeypair(KeyPair keypair, String alias, String privateKey) {

		boolean returnValue = false;

		try {
			// privateKey goes where loadKeypair passes cert_password, so loading the entry later
			// needs the same string.
			returnValue = CertificateUtils.saveKeyPairToProtectedStore(keypair, keystorePath, alias, KEYSTORE_PWD, privateKey);
		} catch (Exception e) {
			// The failure is printed and reported as false.
			e.printStackTrace();
		}
		return returnValue;
	}

	public static KeyPair createApplicationInstanceCertificate(String commonName, String organisation, String applicationUri, int validityTime, String... hostNames) throws IOException, GeneralSecurityException {
		return CertificateUtils.createApplicationInstanceCertificate(commonName, organisation, applicationUri, validityTime, hostNames);
	}

}
