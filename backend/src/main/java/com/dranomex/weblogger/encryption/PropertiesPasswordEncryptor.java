package com.dranomex.weblogger.encryption;

import org.jasypt.encryption.pbe.PBEStringCleanablePasswordEncryptor;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;

/**
 * Classe che wrappa un PBEStringCleanablePasswordEncryptor per criptare e decriptare la password utilizzara dal
 * PropertiesEncryptor relativa alla password da utilizzare nel file .properties .
 * 
 * In pratica, classe che wrappa un StandardPBEStringEncryptor. Utilizzo del singleton pattern.
 * 
 */
public class PropertiesPasswordEncryptor implements PBEStringCleanablePasswordEncryptor {

	private final StandardPBEStringEncryptor passwordEncryptor = new StandardPBEStringEncryptor();
	/**
	 * Turned into chars in the constructor. Changing any entry changes the key, and values stored
	 * with the old key no longer decrypt.
	 */
	private static final int[] PASSWORD_ENCRYPTOR_PASSWORD = new int[] { 67, 72, 65, 78, 71, 69, 95, 77, 69 };
	/**
	 * Encrypt output and decrypt input both use this encoding, so the stored value must be
	 * hexadecimal text.
	 */
	private static final String OUTPUT_TYPE = "hexadecimal"; // Tipo di output dei valori
	/**
	 * Must stay below the array. Static fields initialize in textual order, so the constructor
	 * would otherwise read a null array.
	 */
	private static PropertiesPasswordEncryptor instance = new PropertiesPasswordEncryptor();

	private PropertiesPasswordEncryptor() {

		// No algorithm is set, so the library default applies.
		char[] pwd = new char[PASSWORD_ENCRYPTOR_PASSWORD.length];
		for (int i = 0; i < PASSWORD_ENCRYPTOR_PASSWORD.length; i++) {
			pwd[i] = (char) PASSWORD_ENCRYPTOR_PASSWORD[i];
		}

		passwordEncryptor.setPasswordCharArray(pwd);
		passwordEncryptor.setStringOutputType(OUTPUT_TYPE);
	}

	public static PropertiesPasswordEncryptor getInstance() {
		return instance;
	}

	@Override
	public String encrypt(final String plainText) {
		return passwordEncryptor.encrypt(plainText);
	}

	@Override
	public String decrypt(final String encryptedText) {
		return passwordEncryptor.decrypt(encryptedText);
	}

	@Override
	public void setPassword(final String password) {
		throw new UnsupportedOperationException(); // Cambio password non consentito
	}

	@Override
	public void setPasswordCharArray(final char[] password) {
		throw new UnsupportedOperationException(); // Cambio password non consentito
	}

}
