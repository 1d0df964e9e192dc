/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * AES encryption of strings (the conf/*.cfgd JSON files, the Okuma requests, the bridge and Zendesk
 * stores). AES-256/GCM with a random 12-byte IV; the text is Base64(IV + ciphertext + tag).
 */

package com.dranomex.remotecomm.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

	private static final String KEY_PASSPHRASE = "<CONFIG_AES_KEY>";
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final SecretKeySpec key;

	public AESUtils() {
		this(KEY_PASSPHRASE);
	}

	AESUtils(String passphrase) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes(StandardCharsets.UTF_8));
			this.key = new SecretKeySpec(digest, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @throws IllegalStateException when the cipher fails
	 */
	public String encryptwithAES(String clearText) {
		try {
			return encrypt(clearText);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("AES encryption failed", e);
		}
	}

	/**
	 * @throws IllegalArgumentException when the text is not a valid encryption with this key
	 */
	public String decryptwithAES(String cipherText) {
		try {
			return decrypt(cipherText);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalArgumentException("AES decryption failed", e);
		}
	}

	private String encrypt(String clearText) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
		byte[] enc = cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8));
		byte[] out = Arrays.copyOf(iv, IV_LENGTH + enc.length);
		System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
		return Base64.getEncoder().encodeToString(out);
	}

	private String decrypt(String cipherText) throws GeneralSecurityException {
		byte[] in = Base64.getDecoder().decode(cipherText.trim());
		if (in.length < IV_LENGTH) {
			throw new GeneralSecurityException("Encrypted text too short");
		}
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
	}
}
