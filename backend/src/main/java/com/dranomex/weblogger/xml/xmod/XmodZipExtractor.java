package com.dranomex.weblogger.xml.xmod;

import com.dranomex.weblogger.constants.XmodDocumentsConstants;
import com.dranomex.weblogger.util.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe per l'estrazione di xmod data da un zip temporaneo.
 */
public class XmodZipExtractor {

	private static final Logger logger = LoggerFactory.getLogger(XmodZipExtractor.class);
	
	/**
	 * All files are temporary copies owned by this instance. The caller must call clean() to
	 * delete them.
	 */
	private File deviceFile;
	private File userManualFile;
	private File installGuideFile;
	private File additionalConfigFile;
	private File bridgesPortsConfigFile;
	
	private String deviceFileName;
	
	/**
	 * Costruttore.
	 * Serve per estrarre il file xmod e le eventuali guide d'uso/installazione
	 * @param originalZipFile lo zip di cui estrarre il dispositivo xmod
	 * @throws Exception 
	 */
	public XmodZipExtractor(File originalZipFile) throws Exception {
		// Extraction is eager. If it fails, temporary files already written are deleted before the
		// exception propagates.
		extract(originalZipFile);
	}
	
	/**
	 * All entries are located before anything is extracted, so a missing or duplicate xmod throws
	 * before any temporary file exists.
	 */
	private void extract(File originalZipFile) throws IllegalArgumentException, Exception {
		logger.debug("Estrazione file xmod ed eventuali doc dal file zip");
		
		ZipFile zipFile = new ZipFile(originalZipFile);
		
		try {
			// Cerco i files 
			ZipArchiveEntry xmodEntry = findXmodEntry(zipFile);
			// Documents are matched by base name only, 1.pdf for the user manual and 2.pdf for the
			// install guide, case-insensitively. The first match wins.
			ZipArchiveEntry userManualEntry = findDocEntry(zipFile, XmodDocumentsConstants.USER_MANUAL);
			ZipArchiveEntry installGuideEntry = findDocEntry(zipFile, XmodDocumentsConstants.INSTALL_GUIDE);
			ZipArchiveEntry additionalConfig = findGenericFileEntry(zipFile, "config.zip");
			
			// Vado ad estrarli in files temporanei
			deviceFile = extractToTempFile(zipFile, xmodEntry);
			deviceFileName = FilenameUtils.getName(xmodEntry.getName());
			
			if (userManualEntry != null) {
				userManualFile = extractToTempFile(zipFile, userManualEntry);
			}
			
			if (installGuideEntry != null) {
				installGuideFile = extractToTempFile(zipFile, installGuideEntry);
			}
			
			if (additionalConfig != null) {
				additionalConfigFile = extractToTempFile(zipFile, additionalConfig);
				
				// The nested config.zip is opened with a fixed password. Only the first file named
				// exactly bridge.config is kept in a field, so it is the only unzipped file
				// clean() deletes.
				List<File> unzippedFiles = ZipUtils.unzipFiles(additionalConfigFile, "CONFIG_ZIP_PASSWORD");
				
				for (File files : unzippedFiles) {
					if (files.getName().equals("bridge.config")) {
						bridgesPortsConfigFile = files;
						break;
					}
				}
				
			}
		} catch (Exception e) {
			// In caso di errore, prima di rilanciare l'eccezione cancello dal file system i files temporanei
			// che sono stati estratti
			clean();
			throw e;
		} finally {
			// The archive is closed on every path. The extracted temporary files are left for the
			// caller.
			ZipFile.closeQuietly(zipFile);
		}
	}
	
	/**
	 * Exactly one entry with extension xmod, compared case-insensitively, must exist. Zero or
	 * several throw IllegalArgumentException.
	 */
	private ZipArchiveEntry findXmodEntry(ZipFile zipFile) throws IllegalArgumentException {
		ZipArchiveEntry xmodEntry = null;
		
		// Cerco l'entry xmod nello zip
		Enumeration<ZipArchiveEntry> zipEntries = zipFile.getEntries();
		while (zipEntries.hasMoreElements()) {
			ZipArchiveEntry zipEntry = zipEntries.nextElement();
			
			if (FilenameUtils.getExtension(zipEntry.getName()).equalsIgnoreCase("xmod")) {
				if (xmodEntry != null) {
					// In questo zip c'e' piu' di un file .xmod
					logger.debug("Trovato più di un file xmod nello zip da importare");
					throw new IllegalArgumentException("Trovato più di un file xmod nello zip da importare");
				} else {
					// E' il primo file .xmod trovato
					xmodEntry = zipEntry;
				}
			}
		}
		
		if (xmodEntry == null) {
			// Non sono stati trovati file xmod nello zip
			logger.debug("Nessun file xmod trovato nello zip da importare");
			throw new IllegalArgumentException("Nessun file xmod trovato nello zip da importare");
		}
		
		return xmodEntry;
	}
	
	private ZipArchiveEntry findDocEntry(ZipFile zipFile, short docId) {
		String name = String.valueOf(docId) + ".pdf";
		
		Enumeration<ZipArchiveEntry> zipEntries = zipFile.getEntries();
		while (zipEntries.hasMoreElements()) {
			ZipArchiveEntry zipEntry = zipEntries.nextElement();
			// Only the base name is compared, so the folder inside the archive does not matter.
			if (FilenameUtils.getName(zipEntry.getName()).equalsIgnoreCase(name)) {
				return zipEntry;
			}
		}
		
		return null;
	}
	
	private ZipArchiveEntry findGenericFileEntry(ZipFile zipFile, String filename) {
		Enumeration<ZipArchiveEntry> zipEntries = zipFile.getEntries();
		while (zipEntries.hasMoreElements()) {
			ZipArchiveEntry zipEntry = zipEntries.nextElement();
			if (FilenameUtils.getName(zipEntry.getName()).equalsIgnoreCase(filename)) {
				return zipEntry;
			}
		}
		return null;
	}
	
	private File extractToTempFile(ZipFile zipFile, ZipArchiveEntry zipEntry) throws IOException {
		logger.debug("Estrazione dell'entry \"{}\" su file temporaneo", zipEntry.getName());
		
		// The temporary file gets a generated name, so the original xmod name is kept separately
		// in deviceFileName.
		File dstFile = File.createTempFile("temp", null);
		
		logger.debug("File temporaneo: {}", dstFile.getAbsolutePath());
		
		FileOutputStream fos = null;
		try {
			InputStream is = zipFile.getInputStream(zipEntry);
			fos = new FileOutputStream(dstFile);
			IOUtils.copy(is, fos);
			fos.flush();
		} finally {
			IOUtils.closeQuietly(fos);
		}
		
		return dstFile;
	}
	
	/**
	 * Il file xmod del dispositivo estratto
	 * @return il file estratto
	 */
	public File getDeviceFile() {
		return deviceFile;
	}
	
	/**
	 * Il file user manual del dispositivo (se presente)
	 * @return il file estratto
	 */
	public File getUserManualFile() {
		return userManualFile;
	}
	
	/**
	 * Il file install guide del dispositivo (se presente)
	 * @return il file estratto
	 */
	public File getInstallGuideFile() {
		return installGuideFile;
	}
	
	/**
	 * Il file di configurazione delle porte (se presente)
	 * @return il file estratto
	 */
	public File getBridgesPortsFile() {
		return bridgesPortsConfigFile;
	}
	
	/**
	 * Il nome che doveva avere il file xmod al momento dell'estrazione
	 * dallo zip
	 * @return il nome del file xmod
	 */
	public String getDeviceFileName() {
		return deviceFileName;
	}
	
	/**
	 * Cancella i files temporanei estratti
	 * @return true se i file trovati sono stati cancellati, false altrimenti
	 */
	public boolean clean() {
		logger.debug("Eliminazione dei files temporanei estratti dallo zip");
		
		boolean ok = true;
		
		// Each file is deleted only if it still exists. After one deletion fails, &&
		// short-circuits and the remaining files are not deleted.
		if ((deviceFile != null) && deviceFile.exists()) {
			ok = ok && FileUtils.deleteQuietly(deviceFile);
		}
		
		if ((userManualFile != null) && userManualFile.exists()) {
			ok = ok && FileUtils.deleteQuietly(userManualFile);
		}
		
		if ((installGuideFile != null) && installGuideFile.exists()) {
			ok = ok && FileUtils.deleteQuietly(installGuideFile);
		}
		
		if ((additionalConfigFile != null) && additionalConfigFile.exists()) {
			ok = ok && FileUtils.deleteQuietly(additionalConfigFile);
		}
		
		if ((bridgesPortsConfigFile != null) && bridgesPortsConfigFile.exists()) {
			ok = ok && FileUtils.deleteQuietly(bridgesPortsConfigFile);
		}
		
		return ok;
	}
}
