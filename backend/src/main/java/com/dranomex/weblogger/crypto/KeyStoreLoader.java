/*
 * Lazily builds one shared holder of four JCEKS stores, read from the directory named by the
 * WEBLOGGER_HOME system property, together with the secret key found in the first of them. The
 * private constructor loads every store in a fixed order through load and then scans the keystore
 * for the common key. getInstance therefore either returns a fully loaded object or throws
 * WebloggerKeyStoreException, leaving instance null so the next call tries again. Changes made
 * through the set, update and remove methods live only in memory until the matching persist method
 * rewrites the whole store with its own password. Per-broker files are raw byte copies that are
 * written, read and deleted by path, outside any KeyStore object.
 */
package com.dranomex.weblogger.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;

import javax.crypto.SecretKey;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.dranomex.weblogger.constants.FileConstants;
import com.dranomex.weblogger.exception.WebloggerKeyStoreException;

/**
 * Loads once the JCEKS stores kept in WEBLOGGER_HOME and hands them out:
 * <ul>
 * <li>maxbox_keystore: holds the common AES key (xmod decryption, Cripter);</li>
 * <li>maxbox_truststore: certificates that validate the xmod signatures;</li>
 * <li>maxbox_awsstore: client certificate and key of the AWS IoT service (absent until one is loaded);</li>
 * <li>maxbox_mqttstore: certificates and keys of the MQTT brokers, keyed by broker name plus a suffix.</li>
 * </ul>
 * The per-broker keystore files uploaded by the user are STORE_MQTT_KEYSTORE/TRUSTSTORE + "_" + broker.
 */
public class KeyStoreLoader {

	private static final Logger logger = LoggerFactory.getLogger(KeyStoreLoader.class);

	/**
	 * The type requested from KeyStore.getInstance for every store, whether it is read from a
	 * file, created empty in load, or created by updateAWSStore.
	 */
	private static final String STORE_TYPE = "JCEKS";

	/**
	 * Each store has its own password, and the same string also guards key entries: findCommonKey
	 * reads its key with KEYSTORE_PASSWORD, and AWS key entries are set and read with
	 * AWSSTORE_PASSWORD.
	 */
	private static final String KEYSTORE_PASSWORD = "<KEYSTORE_PASSWORD>";

	private static final String TRUSTSTORE_PASSWORD = "<TRUSTSTORE_PASSWORD>";

	private static final String AWSSTORE_PASSWORD = "<AWSSTORE_PASSWORD>";

	private static final String MQTTSTORE_PASSWORD = "<MQTTSTORE_PASSWORD>";

	/**
	 * Assigned only inside getInstance under the class lock; it stays null when the constructor
	 * throws.
	 */
	private static KeyStoreLoader instance;

	private final KeyStore keystore;

	private final KeyStore trustStore;

	private final KeyStore mqttStore;

	/**
	 * Unlike the other stores this field is not final: it is null when the file was absent at
	 * startup, and updateAWSStore fills it with an empty in-memory store on first use.
	 */
	private KeyStore awsStore;

	/**
	 * Read once at construction, so later changes to keystore do not refresh it.
	 */
	private final Key commonKey;

	/**
	 * The order matters because commonKey is derived from keystore and must come after it is
	 * loaded. Only the MQTT store may be missing; a missing keystore or truststore aborts
	 * construction.
	 */
	private KeyStoreLoader() throws WebloggerKeyStoreException {
		keystore = load(FileConstants.KEYSTORE, KEYSTORE_PASSWORD, false);
		trustStore = load(FileConstants.TRUSTSTORE, TRUSTSTORE_PASSWORD, false);
		mqttStore = load(FileConstants.MQTTSTORE, MQTTSTORE_PASSWORD, true);
		// The existence check is made here so that a missing AWS file yields null instead of the
		// not-found exception load raises for required stores.
		awsStore = getStoreFile(FileConstants.AWSSTORE).exists() ? load(FileConstants.AWSSTORE, AWSSTORE_PASSWORD, false) : null;
		commonKey = findCommonKey();
	}

	/**
	 * synchronized makes the null check and the creation atomic, so concurrent first callers build
	 * only one loader.
	 */
	public static synchronized KeyStoreLoader getInstance() throws WebloggerKeyStoreException {
		if (instance == null) {
			instance = new KeyStoreLoader();
		}
		return instance;
	}

	private static File getStoreFile(String name) {
		// When WEBLOGGER_HOME is unset the parent is null, and File then resolves name against the
		// working directory.
		return new File(System.getProperty("WEBLOGGER_HOME"), name);
	}

	/**
	 * A missing file is an error, unless createIfMissing: then an empty store is returned (written on persist).
	 */
	private static KeyStore load(String name, String password, boolean createIfMissing) throws WebloggerKeyStoreException {
		File file = getStoreFile(name);
		try {
			KeyStore store = KeyStore.getInstance(STORE_TYPE);
			if (file.exists()) {
				try (InputStream in = new FileInputStream(file)) {
					// The password both checks integrity and opens the store; a wrong password or
					// a corrupt file ends up in the generic wrapped exception below.
					store.load(in, password.toCharArray());
				}
			} else if (createIfMissing) {
				// load(null, null) is what turns a fresh KeyStore into an empty store that accepts
				// entries.
				store.load(null, null);
			} else {
				throw new WebloggerKeyStoreException("Keystore non trovato: " + file.getAbsolutePath());
			}
			logger.debug("Caricato il keystore {}", file.getAbsolutePath());
			return store;
		} catch (WebloggerKeyStoreException e) {
			// Rethrown unchanged so the not-found message is not wrapped a second time by the
			// generic catch below.
			throw e;
		} catch (Exception e) {
			throw new WebloggerKeyStoreException("Errore nel caricamento del keystore " + file.getAbsolutePath(), e);
		}
	}

	private static void persist(KeyStore store, String name, String password) throws WebloggerKeyStoreException {
		File file = getStoreFile(name);
		try (OutputStream out = new FileOutputStream(file)) {
			// The whole store is rewritten on every call, so every entry held in memory reaches
			// the file, including entries never saved before.
			store.store(out, password.toCharArray());
		} catch (Exception e) {
			throw new WebloggerKeyStoreException("Errore nel salvataggio del keystore " + file.getAbsolutePath(), e);
		}
	}

	/**
	 * The common key is the secret key entry of maxbox_keystore.
	 */
	private Key findCommonKey() throws WebloggerKeyStoreException {
		try {
			// Aliases are visited in the store's enumeration order. The first key entry that holds
			// a SecretKey wins, and private key entries are skipped.
			for (String alias : Collections.list(keystore.aliases())) {
				if (keystore.isKeyEntry(alias)) {
					Key key = keystore.getKey(alias, KEYSTORE_PASSWORD.toCharArray());
					if (key instanceof SecretKey) {
						return key;
					}
				}
			}
		} catch (Exception e) {
			throw new WebloggerKeyStoreException("Errore nella lettura della chiave comune", e);
		}
		// Reached when the store has no secret key entry at all, which includes an empty store.
		throw new WebloggerKeyStoreException("Chiave comune non presente nel keystore");
	}

	public Key getCommonKey() {
		return commonKey;
	}

	public KeyStore getTrustStore() {
		return trustStore;
	}

	/**
	 * Call this after editing the store returned by getTrustStore, because edits stay in memory
	 * until then.
	 */
	public void persistTrustStore() throws WebloggerKeyStoreException {
		persist(trustStore, FileConstants.TRUSTSTORE, TRUSTSTORE_PASSWORD);
	}

	// AWS -----------------------------------------------------------------------------------------

	/**
	 * @return the AWS store, or null while no certificate has been loaded
	 */
	public KeyStore getAWSStore() {
		return awsStore;
	}

	/**
	 * @return the password that protects the key entry of the AWS store, null while there is no store
	 */
	public String getAWSStorePassword() {
		// The password is tied to the presence of the store, so callers can treat null as meaning
		// no AWS configuration.
		return awsStore == null ? null : AWSSTORE_PASSWORD;
	}

	public boolean getCertificateFromAWSStoreisLoaded(String alias) throws WebloggerKeyStoreException {
		try {
			// Short-circuits to false when there is no store, so the KeyStoreException path
			// concerns only an existing store.
			return awsStore != null && awsStore.getCertificate(alias) != null;
		} catch (KeyStoreException e) {
			throw new WebloggerKeyStoreException(e);
		}
	}

	public boolean getPrivateKeyFromAWSStoreisLoaded(String alias) throws WebloggerKeyStoreException {
		try {
			// instanceof is false for null, so an unknown alias or a certificate-only entry gives
			// false rather than an error.
			return awsStore != null && awsStore.getKey(alias, AWSSTORE_PASSWORD.toCharArray()) instanceof PrivateKey;
		} catch (Exception e) {
			throw new WebloggerKeyStoreException(e);
		}
	}

	/**
	 * Stores the client key with its certificate chain under alias, creating the AWS store if needed.
	 */
	public void updateAWSStore(List<Certificate> certificates, PrivateKey privateKey, String alias) throws WebloggerKeyStoreException {
		try {
			// Creates an empty in-memory store on first use; nothing reaches disk until
			// persistAWSStore is called.
			if (awsStore == null) {
				KeyStore store = KeyStore.getInstance(STORE_TYPE);
				store.load(null, null);
				awsStore = store;
			}
			// Any existing entry under the same alias is overwritten, and the list is copied into
			// the certificate chain array.
			awsStore.setKeyEntry(alias, privateKey, AWSSTORE_PASSWORD.toCharArray(), certificates.toArray(new Certificate[0]));
		} catch (Exception e) {
			throw new WebloggerKeyStoreException("Errore nell'aggiornamento del keystore AWS", e);
		}
	}

	/**
	 * Unlike updateAWSStore, removal is persisted at once. A save failure is rethrown as a
	 * KeyStoreException that keeps the original message and cause.
	 */
	public void removeCertificateFromAwsStore(String alias) throws KeyStoreException {
		if (awsStore != null && awsStore.containsAlias(alias)) {
			awsStore.deleteEntry(alias);
			try {
				persistAWSStore();
			} catch (WebloggerKeyStoreException e) {
				throw new KeyStoreException(e.getMessage(), e);
			}
		}
	}

	public void persistAWSStore() throws WebloggerKeyStoreException {
		// Does nothing when the store was never created, so no empty file is written.
		if (awsStore != null) {
			persist(awsStore, FileConstants.AWSSTORE, AWSSTORE_PASSWORD);
		}
	}

	// MQTT ----------------------------------------------------------------------------------------

	public KeyStore getMqttStore() {
		return mqttStore;
	}

	public Certificate getCertificateFromMQTTStore(String alias) throws KeyStoreException {
		// KeyStore returns null for an unknown alias.
		return mqttStore.getCertificate(alias);
	}

	public void setCertificateInMQTTStore(String alias, Certificate certificate) throws KeyStoreException {
		// The change stays in memory only; call persistMQTTStore to keep it.
		mqttStore.setCertificateEntry(alias, certificate);
	}

	public void removeCertificateFromMQTTStore(String alias) throws KeyStoreException {
		// The check first makes removing an unknown alias a no-op.
		if (mqttStore.containsAlias(alias)) {
			mqttStore.deleteEntry(alias);
		}
	}

	public void persistMQTTStore() throws WebloggerKeyStoreException {
		persist(mqttStore, FileConstants.MQTTSTORE, MQTTSTORE_PASSWORD);
	}

	public static String getSTORE_MQTT_TRUSTSTORE() {
		// Base path for the per-broker files; writeBrokerStore, getKeystore and deleteKeystore
		// append "_" and the broker name to it.
		return getStoreFile(FileConstants.STORE_MQTT_TRUSTSTORE).getAbsolutePath();
	}

	public static String getSTORE_MQTT_KEYSTORE() {
		return getStoreFile(FileConstants.STORE_MQTT_KEYSTORE).getAbsolutePath();
	}

	/**
	 * Writes the keystore uploaded for a broker to storeBase_brokerName. Null content writes nothing.
	 */
	public Boolean createOrReplaceMqttTruststore(byte[] content, String brokerName) {
		return writeBrokerStore(getSTORE_MQTT_TRUSTSTORE(), content, brokerName);
	}

	public Boolean createOrReplaceMqttKeystore(byte[] content, String brokerName) {
		return writeBrokerStore(getSTORE_MQTT_KEYSTORE(), content, brokerName);
	}

	private static Boolean writeBrokerStore(String storeBase, byte[] content, String brokerName) {
		// Null content returns false without touching any file that already exists for the broker.
		if (content == null) {
			return false;
		}
		try {
			// Overwrites any existing file and creates missing parent directories. For example,
			// storeBase "/home/ts" with broker "b1" writes "/home/ts_b1".
			FileUtils.writeByteArrayToFile(new File(storeBase + "_" + brokerName), content);
			return true;
		} catch (IOException e) {
			logger.error("Errore nella scrittura del keystore del broker {}", brokerName, e);
			// I/O failures are logged and reported as false, never thrown.
			return false;
		}
	}

	/**
	 * @return the content of the keystore uploaded for the broker, null if there is none
	 */
	public byte[] getKeystore(String storeBase, String brokerName) {
		// storeBase must be one of the getSTORE_MQTT_ paths for the name to match what
		// writeBrokerStore wrote.
		File file = new File(storeBase + "_" + brokerName);
		if (!file.exists()) {
			return null;
		}
		try {
			return FileUtils.readFileToByteArray(file);
		} catch (IOException e) {
			logger.error("Errore nella lettura del keystore del broker {}", brokerName, e);
			// An absent file and a read error both return null, so callers cannot tell them apart.
			return null;
		}
	}

	public void deleteKeystore(String storeBase, String brokerName) {
		File file = new File(storeBase + "_" + brokerName);
		// A missing file is not an error. A failed delete of an existing file is logged only,
		// never thrown.
		if (file.exists() && !file.delete()) {
			logger.warn("Impossibile cancellare il file {}", file.getAbsolutePath());
		}
	}
}
