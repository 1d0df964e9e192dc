package com.dranomex.weblogger.util;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Classe di utilità per lo zip
 *
 */
public class ZipUtils {
	
	/**
	 * Zippa i file passati
	 * @param filesToZip lista di file da zippare
	 * @param zipFileName nome del file zip da generare
	 * @param password password di cifratura(facoltativa)
	 * @return File zip creato
	 * @throws ZipException
	 */
	public static File zipFiles(List<File> filesToZip, String zipFileName, String password) throws ZipException {
		
		// The name is prefixed with epoch milliseconds: at 12345 ms, "logs.zip" becomes
		// "12345_logs.zip" in the JVM temp directory.
		File destination = new File(System.getProperty("java.io.tmpdir"), new Date().getTime()+"_"+zipFileName);
		ZipFile zipFile = new ZipFile(destination);
		
		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // set compression method to deflate compression
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // set compression level to normal

		// Only a non-empty password enables standard ZIP encryption; null or empty gives a plain
		// archive.
		if (!StringUtils.isEmpty(password)) {
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			parameters.setPassword(password); // set password
		}

		// The list is copied because zip4j's addFiles takes an ArrayList.
		ArrayList<File> temp = new ArrayList<>();
		for (File f : filesToZip) {
			temp.add(f);
		}
		zipFile.addFiles(temp, parameters);
		
		// The archive is deleted when the JVM exits normally. The folder variant below registers
		// no such deletion.
		destination.deleteOnExit();
		
		return zipFile.getFile();
	}
	
	/**
	 * Zippa i file e le cartelle passati
	 * @param filesToZip lista di file e cartelle da zippare
	 * @param zipFileName nome del file zip da generare
	 * @param password password di cifratura(facoltativa)
	 * @return File zip creato
	 * @throws ZipException
	 */
	public static File zipFileswithFolder(ArrayList<File> filesToZip, String zipFileName, String password)
			throws ZipException {

		// The prefix has one-second resolution, so two calls with the same name within a second
		// target the same file.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");	
		File destination = new File(System.getProperty("java.io.tmpdir"), simpleDateFormat.format(new Date())+"_"+zipFileName);
		ZipFile zipFile = new ZipFile(destination);

		ZipParameters parameters = new  ZipParameters();
		parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE); // set compression method to deflate compression
		parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL); // set compression level to normal

		if (!StringUtils.isEmpty(password)) {
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
			parameters.setPassword(password); // set password
		}

		for (File file : filesToZip) {
			// Directories go in with their contents; everything else is added as a single file.
			if (file.isDirectory()) {
				zipFile.addFolder(file, parameters);
			} else {
				zipFile.addFile(file, parameters);
			}
		}
		return zipFile.getFile();
	}
	
	/**
	 * Estrae il contenuto dello zip in una cartella temporanea
	 * @param zip file zip da estrarre
	 * @param password password di decifratura (facoltativa) nel caso di file zip cifrato
	 * @return lista di file, il contenuto dello zip
	 * @throws ZipException
	 */
	public static List<File> unzipFiles(File zip, String password) throws ZipException {

		ZipFile zipFile = new ZipFile(zip);
		if (zipFile.isEncrypted()) {
			zipFile.setPassword(password);
		}

        // Each call creates a new temp directory that is not removed here, so cleanup is up to the
        // caller.
        File tempDir = Files.createTempDir();

		// Every entry is checked before anything is extracted, so one bad entry aborts with
		// nothing written.
		checkEntriesInside(zipFile, tempDir);
		
		zipFile.extractAll(tempDir.getAbsolutePath());

		// Returns only the top-level entries; nested files are reached through their folders.
		return Arrays.asList(tempDir.listFiles());
	}

	private static void checkEntriesInside(ZipFile zipFile, File dir) throws ZipException {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			for (Object header : zipFile.getFileHeaders()) {
				String name = ((FileHeader) header).getFileName();
				// Canonical paths resolve "..", and the trailing separator stops "/t/d" from
				// accepting "/t/dx". Example: base "/t/d/" with entry "../x" gives "/t/x/", which
				// is rejected.
				String target = new File(dir, name).getCanonicalPath() + File.separator;
				if (!target.startsWith(base)) {
					throw new ZipException("zip entry outside destination folder: " + name);
				}
			}
		} catch (IOException e) {
			// IOException from path resolution is wrapped so callers handle a single exception
			// type.
			throw new ZipException(e);
		}
	}
}
