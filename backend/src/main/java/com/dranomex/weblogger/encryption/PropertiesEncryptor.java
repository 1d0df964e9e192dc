package com.dranomex.weblogger.encryption;

import java.util.Properties;

import org.jasypt.encryption.pbe.PBEStringCleanablePasswordEncryptor;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.jasypt.properties.EncryptableProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che permette la crittografia/decrittografia dei valori nei file .properties.
 * 
 * In pratica, classe che wrappa un StandardPBEStringEncryptor. Utilizzo del singleton pattern.
 * 
 */
public class PropertiesEncryptor implements PBEStringCleanablePasswordEncryptor {

	/**
	 * Built eagerly during class initialization, before logger below is assigned, so the
	 * constructor must not log. Building it also initializes the password handler chain.
	 */
	private static PropertiesEncryptor instance = new PropertiesEncryptor();
	private static final Logger logger = LoggerFactory.getLogger(PropertiesEncryptor.class);
	private final String PROPERTIES_ENCRYPTOR_ALGORITHM = "PBEWithMD5AndDES"; // Alg. di encryption
	private final StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
	private final PropertiesEncryptorPasswordHandler passwordHandler = PropertiesEncryptorPasswordHandler.getInstance();

	private PropertiesEncryptor() {
		encryptor.setAlgorithm(PROPERTIES_ENCRYPTOR_ALGORITHM);
		// The password is fixed here for the life of the singleton. The setters below reject any
		// later change.
		encryptor.setPassword(passwordHandler.getPassword());
	}

	public static PropertiesEncryptor getInstance() {
		if (instance == null)
			instance = new PropertiesEncryptor();
		return instance;
	}

	/**
	 * Cripta la proprietà specificato in ingresso
	 * 
	 * @param property
	 *            la proprietà da criptare
	 * @return la proprietà criptata
	 */
	@Override
	public String encrypt(final String property) {
		// A failed encryption is logged and returned as null, so callers must check for null.
		// Other runtime exceptions pass through.
		try {
			final String encrypted = encryptor.encrypt(property);
			return encrypted;
		} catch (final EncryptionOperationNotPossibleException e) {
			logger.error("Encryption fallita");
			return null;
		}
	}

	/**
	 * Decripta la proprietà specificata in ingresso
	 * 
	 * @param property
	 *            la proprietà da decriptare
	 * @return la proprietà decriptata
	 */
	@Override
	public String decrypt(final String property) {
		// A wrong password or malformed input yields null rather than an exception.
		try {
			final String decrypted = encryptor.decrypt(property);
			return decrypted;
		} catch (final EncryptionOperationNotPossibleException e) {
			logger.error("Decryption fallita");
			return null;
		}
	}

	@Override
	public void setPassword(final String password) {
		throw new UnsupportedOperationException(); // Cambio password non consentito
	}

	@Override
	public void setPasswordCharArray(final char[] password) {
		throw new UnsupportedOperationException(); // Cambio password non consentito
	}

	/**
	 * Restituisce una istanza di {@link java.util.Properties} resa criptabile cablando il PropertiesEncryptor di
	 * weblogger
	 * 
	 * @return istanza della properties con PropertiesEncryptor
	 */
	public static Properties newEncryptableProperties() {
		// Each call returns a new Properties object. ENC(...) values in it are decrypted through
		// the shared singleton when read.
		return new EncryptableProperties(PropertiesEncryptor.getInstance());
	}

}
