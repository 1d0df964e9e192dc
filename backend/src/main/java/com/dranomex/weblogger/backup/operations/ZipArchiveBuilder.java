/*
 * Zips the contents of dirToZip into zipFile by way of a temporary archive. Entries are written to
 * the temp file, finished and closed, and only then is the temp file copied to zipFile and
 * deleted. Entry names are paths relative to dirToZip. includeSubDirs decides whether
 * subdirectories are descended.
 */
package com.dranomex.weblogger.backup.operations;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder dell'archivio zip
 *
 */
public abstract class ZipArchiveBuilder {

	private static final Logger logger = LoggerFactory.getLogger(ZipArchiveBuilder.class);

	public static void buildArchive(File dirToZip, File zipFile, boolean includeSubDirs) throws Exception {
		logger.debug("Creazione archivio zip {}", zipFile.getAbsolutePath());

		// Created in the JVM temp directory (java.io.tmpdir) with prefix "archive" and suffix
		// ".zip".
		File tempArchiveFile = File.createTempFile("archive", ".zip");

		ZipArchiveOutputStream stream = null;

		try {
			stream = new ZipArchiveOutputStream(tempArchiveFile);
			// With includeSubDirs false, only the files directly inside dirToZip are listed. With
			// true, subdirectories are descended and also listed, so each gets its own entry.
			for (java.util.Iterator<File> iter = FileUtils.listFilesAndDirs(dirToZip, FileFilterUtils.trueFileFilter(), includeSubDirs ? FileFilterUtils.trueFileFilter()
					: FileFilterUtils.falseFileFilter()).iterator(); iter.hasNext();) {
				File fileToAdd = iter.next();

				// listFilesAndDirs also returns dirToZip itself, which must not become an entry.
				if (!dirToZip.getAbsolutePath().equals(fileToAdd.getAbsolutePath())) {
					addEntryToZip(stream, fileToAdd, getZipEntryName(fileToAdd, dirToZip));
				}
			}
			// finish writes the zip central directory; an error here reaches the caller like the
			// other write errors, so the incomplete temp archive is not copied to zipFile.
			stream.finish();
		} finally {
			if (stream != null) {
				IOUtils.closeQuietly((OutputStream) stream);
			}
		}

		FileUtils.copyFile(tempArchiveFile, zipFile);
		FileUtils.deleteQuietly(tempArchiveFile);
	}

	/**
	 * createArchiveEntry takes the entry's directory flag, size and time from the File. Only
	 * regular files have content copied in; directories get a bare entry.
	 */
	private static void addEntryToZip(ArchiveOutputStream zipArchiveOs, File fileToAdd, String entryName) throws IOException, FileNotFoundException {
		logger.debug("Aggiungo {} {} all'archivio come entry {}", new Object[] { (fileToAdd.isFile() ? "il file" : "la directory"), fileToAdd.getAbsolutePath(), entryName });

		zipArchiveOs.putArchiveEntry(zipArchiveOs.createArchiveEntry(fileToAdd, entryName));
		if (fileToAdd.isFile()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(fileToAdd);
				org.apache.commons.compress.utils.IOUtils.copy(fis, zipArchiveOs);
			} finally {
				IOUtils.closeQuietly(fis);
			}
		}
		// anche le entry delle directory vanno chiuse, altrimenti la finish dell'archivio fallisce
		zipArchiveOs.closeArchiveEntry();
	}

	/**
	 * Strips the root path plus one separator. With root /work/bak, /work/bak/conf/a.xml becomes
	 * conf/a.xml. The equal-length branch matches only the root itself.
	 */
	private static String getZipEntryName(File entry, File dirToZip) {
		if (entry.getAbsolutePath().length() == dirToZip.getAbsolutePath().length()) {
			return entry.getName();
		}

		return entry.getAbsolutePath().substring(dirToZip.getAbsolutePath().length() + 1);
	}
}
