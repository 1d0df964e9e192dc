/*
 * Computes the MD5 of a file and writes it as hex text into a sibling file named after the source
 * plus ".md5". For example, backup.zip produces backup.zip.md5 in the same directory.
 */
package com.dranomex.weblogger.backup.operations;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writer del digest md5
 *
 */
public abstract class DigestWriter {

	private static final Logger logger = LoggerFactory.getLogger(DigestWriter.class);

	public static void writeMd5Digest(File sourceFile) throws IOException {
		String md5FileName = sourceFile.getName() + "." + "md5";

		logger.debug("Scrittura file {} con hash MD5", md5FileName);

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(sourceFile);
			String md5Hash = DigestUtils.md5Hex(fis);
			FileUtils.writeStringToFile(new File(sourceFile.getParent(), md5FileName), md5Hash);
		} finally {
			// Runs even when hashing or writing fails; closeQuietly also copes with a null stream
			// left when the FileInputStream constructor itself threw.
			IOUtils.closeQuietly(fis);
		}
	}
}
