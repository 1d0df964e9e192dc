/*
 * Encrypts and decrypts whole files with AES under the common key from KeyStoreLoader, writing
 * each result beside its source file. A single Cipher, created in the constructor, is shared by
 * both methods. Each method re-initializes it in the mode it needs before streaming, so calls on
 * one instance must not overlap.
 */
package com.dranomex.weblogger.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cripter {
	
	private static final Logger logger = LoggerFactory.getLogger(Cripter.class);
	
	private final Cipher cipher;
	
	public Cripter() throws Exception {
		
		logger.debug("Inizializzazione Cripter con la chiave comune");
		
		cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KeyStoreLoader.getInstance().getCommonKey());
	}
	
	public File crypt(final File fileToCrypt) throws Exception {
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		CipherOutputStream cos = null;
		// decrypt() may have left the cipher in decryption mode
		cipher.init(Cipher.ENCRYPT_MODE, KeyStoreLoader.getInstance().getCommonKey());
		// For input report.csv the output is report.csv.enc; an existing file with that name is
		// overwritten.
		File encryptedFile = new File(fileToCrypt.getParent(), fileToCrypt.getName()+".enc");
		
		logger.debug("Encryption del file {}", fileToCrypt.getName());
		
		try {
			fis = new FileInputStream(fileToCrypt);
			fos = new FileOutputStream(encryptedFile);
			cos = new CipherOutputStream(fos, cipher);
			
			IOUtils.copy(fis, cos);
			
			return encryptedFile;
		} finally {
			// Closing the cipher stream first writes the final padded block, so 20 input bytes
			// become 32. If the copy fails, the partial output file stays on disk.
			IOUtils.closeQuietly(cos);
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(fis);
		}
	}
	
	public File decrypt(final File fileToDeCrypt) throws Exception {
		
		FileInputStream fis = null;
		FileOutputStream fos = null;
		CipherInputStream cos = null;
		cipher.init(Cipher.DECRYPT_MODE, KeyStoreLoader.getInstance().getCommonKey());
		// The suffix is appended, not swapped, so report.csv.enc decrypts to report.csv.enc_decr.
		File decryptedFile = new File(fileToDeCrypt.getParent(), fileToDeCrypt.getName()+"_decr");
		
		logger.debug("Encryption del file {}", fileToDeCrypt.getName());
		
		try {
			fis = new FileInputStream(fileToDeCrypt);
			cos = new CipherInputStream(fis, cipher);
			fos = new FileOutputStream(decryptedFile);
			
			IOUtils.copy(cos, fos);
			
			return decryptedFile;
		} finally {
			IOUtils.closeQuietly(cos);
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(fis);
		}
	}

}
