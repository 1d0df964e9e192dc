/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * encryption of the credentials exchanged with the cloud portal. encrypt() prefixes the clear text
 * with the current time in milliseconds ("<millis>:<text>") so a captured value cannot be replayed
 * later; the NoTime variants carry the text alone.
 */

package com.dranomex.remotecomm.utils;

import com.dranomex.remotecomm.encryption.AESUtils;

public class Sec {

	private static final AESUtils AES = new AESUtils();

	private Sec() {
	}

	public static String encrypt(String text) {
		return AES.encryptwithAES(System.currentTimeMillis() + ":" + text);
	}

	public static String encryptNoTime(String text) {
		return AES.encryptwithAES(text);
	}

	public static String decryptNoTime(String text) {
		return AES.decryptwithAES(text);
	}
}
