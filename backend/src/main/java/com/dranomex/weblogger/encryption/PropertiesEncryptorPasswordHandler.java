package com.dranomex.weblogger.encryption;

import org.jasypt.encryption.pbe.config.EnvironmentStringPBEConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che si occupa di recuperare la password dal PropertiesPasswordEncryptor (accesso alla variabile di sistema e
 * decofica password con hardcoding)
 * 
 * Password recuperata come una stringa decifrata.
 * 
 * Utilizzo del singleton pattern.
 * 
 */
public class PropertiesEncryptorPasswordHandler {

	private static final Logger logger = LoggerFactory.getLogger(PropertiesEncryptorPasswordHandler.class);
	/**
	 * Declared after logger, so the constructor can log. Creating it initializes
	 * PropertiesPasswordEncryptor through the field below.
	 */
	private static PropertiesEncryptorPasswordHandler instance = new PropertiesEncryptorPasswordHandler();
	private final PropertiesPasswordEncryptor passwordEncryptor = PropertiesPasswordEncryptor.getInstance();
	private final String PASSWORD_SYS_PROPERTY_NAME = "OBFUSCATION_PASSWORD"; // Nome della variabile di sistema
	private final String password;

	private PropertiesEncryptorPasswordHandler() {
		// Costruzione dell'oggetto della libreria jasypt per il recupero dell'OBFUSCATION_PASSWORD
		final EnvironmentStringPBEConfig cfg = new EnvironmentStringPBEConfig();
		// The property is read only while this singleton is built. Setting it later has no effect
		// on the stored password.
		cfg.setPasswordSysPropertyName(PASSWORD_SYS_PROPERTY_NAME);
		final String obfPassword = cfg.getPassword();

		// Decrypt obf password:
		password = decryptPassword(obfPassword);

		// A missing password is only logged. Construction still succeeds and getPassword returns
		// null.
		if (password == null)
			logger.error("Password di offuscamento properties non trovata");
	}

	public static PropertiesEncryptorPasswordHandler getInstance() {
		if (instance == null)
			instance = new PropertiesEncryptorPasswordHandler();
		return instance;
	}

	/**
	 * @return la password decriptata correttamente (null in caso di password criptata assente o in formato errato)
	 */
	public String decryptPassword(final String obfPassword) {

		// Only null or empty input yields null here. A malformed value reaches decrypt, whose
		// exception is not caught.
		if (obfPassword == null || obfPassword.isEmpty()) {
			logger.error("Password di offuscamento non specificata");
			return null;
		}
		return passwordEncryptor.decrypt(obfPassword);
	}

	public String getPassword() {
		return password;
	}
}
