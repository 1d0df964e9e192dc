/*
 * Computes an HMAC-SHA256 over a file's bytes, keyed with the encoded bytes of KeyStoreLoader's
 * common key, and writes the result as lowercase hex to a sibling file. The Mac is built once per
 * signer and reset before each file, so one instance can sign several files one after another.
 */
package com.dranomex.weblogger.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Firma di un file con la chiave comune (HMAC-SHA256): la firma in esadecimale va nel file
 * accanto con estensione .sig aggiunta (backup.zip -> backup.zip.sig).
 */
public class WebLoggerSigner {

	private static final Logger logger = LoggerFactory.getLogger(WebLoggerSigner.class);

	private static final String ALGORITHM = "HmacSHA256";

	private final Mac mac;

	public WebLoggerSigner() throws Exception {
		mac = Mac.getInstance(ALGORITHM);
		// Creating a signer triggers KeyStoreLoader initialisation, so missing or unreadable
		// stores make this constructor throw.
		mac.init(new SecretKeySpec(KeyStoreLoader.getInstance().getCommonKey().getEncoded(), ALGORITHM));
	}

	public File sign(File sourceFile) throws IOException, GeneralSecurityException {
		File signatureFile = new File(sourceFile.getParent(), sourceFile.getName() + ".sig");
		logger.debug("Scrittura firma {}", signatureFile.getName());
		mac.reset();
		try (InputStream in = new FileInputStream(sourceFile)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				mac.update(buffer, 0, read);
			}
		}
		// The 32-byte HMAC becomes 64 hex characters, and an existing signature file is
		// overwritten.
		FileUtils.writeStringToFile(signatureFile, Hex.encodeHexString(mac.doFinal()), "UTF-8");
		return signatureFile;
	}
}
