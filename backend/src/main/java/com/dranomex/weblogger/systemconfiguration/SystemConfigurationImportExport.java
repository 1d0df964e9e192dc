/*
 * Packs the logger's configuration folders and property files under WEBLOGGER_HOME into a
 * password-protected zip through ZipUtils. It can also check that such a zip belongs to this
 * device and unpack it back over the current files. exportWebloggerConfigurationFile writes
 * devsn.txt with the given device name and adds it to the archive. validateBackup unpacks the
 * archive and throws IllegalArgumentException unless the first line of devsn.txt matches
 * SystemUtils.getSystemName and conf and xmod are present. restoreBackup replaces each known
 * folder or file it finds in the archive.
 */
package com.dranomex.weblogger.systemconfiguration;

import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.util.ZipUtils;
import com.dranomex.weblogger.xml.xmod.XmodCatalogHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.configuration.ConfigurationUtils;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemConfigurationImportExport {
	
	private static final Logger logger = LoggerFactory.getLogger(SystemConfigurationImportExport.class);

	/**
	 * Passed to ZipUtils when zipping in the export and when unzipping in validateBackup and
	 * restoreBackup, so all three use the same value.
	 */
	private String password = "<EXPORT_ZIP_PASSWORD>";
	
	
	public File exportWebloggerConfigurationFile(final String newDevSn,final String nomeFile) throws ZipException {
		
		// Entries are added only if they exist, so a missing folder or file simply leaves the
		// archive without it.
		List<File> filestoexport = new ArrayList<File>();		
		
		File conffolder = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"conf");
		if ((conffolder != null) && conffolder.exists()) {
			filestoexport.add(conffolder);
		}
		
		File certfolder = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"cert");
		if ((certfolder != null) && certfolder.exists()) {
			filestoexport.add(certfolder);
		}
		
		File simulatorfolder = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"Simulator Sources");
		if ((simulatorfolder != null) && simulatorfolder.exists()) {
			filestoexport.add(simulatorfolder);
		}
		
		File xmodfolder = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"xmod");
		if ((xmodfolder != null) && xmodfolder.exists()) {
			filestoexport.add(xmodfolder);
		}
		
		File infofile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"info.properties");
		if ((infofile != null) && infofile.exists()) {
			filestoexport.add(infofile);
		}
		
		File wl_config = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"weblogger.properties");
		if ((wl_config != null) && wl_config.exists()) {
			filestoexport.add(wl_config);
		}
		
		File wl_user = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"wl-webclient-user.properties");
		if ((wl_user != null) && wl_user.exists()) {
			filestoexport.add(wl_user);
		}
		
		File wl_keystore = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"webloggerKeystore.p12");
		if ((wl_keystore != null) && wl_keystore.exists()) {
			filestoexport.add(wl_keystore);
		}
		
		File gpsfile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"gps.properties");
		if (gpsfile.exists()) {
			filestoexport.add(gpsfile);
		}
		
		File cronFile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"cron.properties");
		if (cronFile.exists()) {
			filestoexport.add(cronFile);
		}
		
		try {
			// devsn.txt is written into WEBLOGGER_HOME itself, so FileWriter replaces any earlier
			// copy, and it holds newDevSn with no line break. If writing fails, the error is
			// logged and the archive is made without the file, which validateBackup then rejects.
			File devsnfile = new File(System.getProperty("WEBLOGGER_HOME") + File.separator + "devsn.txt");
			FileWriter filewriterdevsnfile = new FileWriter(devsnfile);
			BufferedWriter bw = new BufferedWriter(filewriterdevsnfile);
			bw.write(newDevSn);
			bw.flush();
			bw.close();
			filewriterdevsnfile.close();
			filestoexport.add(devsnfile);
		} catch (IOException e) {
			logger.error(e.getMessage());
		}
		
		File zipfile = ZipUtils.zipFileswithFolder(new ArrayList<File>(filestoexport),nomeFile, password);
		// The zip is removed only when the JVM exits, so it stays on disk until then and callers
		// can still send it.
		zipfile.deleteOnExit();
		return zipfile;
	}
	
	/**
	 * Returns normally when the archive passes every check and throws otherwise; it unzips the
	 * archive itself, so a later restoreBackup unpacks it a second time.
	 */
	public void validateBackup(File zip) throws Exception {
		
			List<File> exportedFiles = ZipUtils.unzipFiles(zip,password);
			
			File devSnFile = getFileByName(exportedFiles,"devsn.txt");
			if(devSnFile != null) {
				List<String> rows = FileUtils.readLines(devSnFile);
				// An empty devsn.txt makes rows.get(0) throw IndexOutOfBoundsException instead of
				// the IllegalArgumentException below.
				String devsn = rows.get(0);
				if(!devsn.equals(SystemUtils.getSystemName())) {
					throw new IllegalArgumentException("Devsn errato");
				}
				else {
					
					File confFolder = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"conf");
					File xmodFolder = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"xmod");
					
					// Only the names are compared, so conf and xmod count as present whenever an
					// entry with that name is in the unpacked list; the empty branch means the
					// check passed.
					if(getFileByName(exportedFiles,confFolder.getName()) != null	// verifica esistenza cartella per backup
						&& getFileByName(exportedFiles,xmodFolder.getName()) != null) {
						
					}
					else {
						throw new IllegalArgumentException("Backup errato!");
					}
					
				}
			}
			else {
				throw new IllegalArgumentException("Backup errato!");
			}
			
			
	}
	
	/**
	 * Returns true when every step finished, and false on the first exception, which is logged by
	 * message. Steps already done stay applied, so a false result can leave a partly restored
	 * installation. This method does not check devsn.txt itself.
	 */
	public boolean restoreBackup(File zip){
		try {
			List<File> exportedFiles = ZipUtils.unzipFiles(zip,password);
			
			
			// xmod is restored first: the old folder is deleted and the archived one copied in.
			// Each file in it is then imported through XmodCatalogHandler with the trust store and
			// common key from KeyStoreLoader, and a failed import is logged while the loop moves
			// on.
			File newXmodDir = getFileByName(exportedFiles,"xmod");
			if(newXmodDir != null) {
				File oldXmodFolder = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"xmod");
				FileUtils.deleteDirectory(oldXmodFolder);
				FileUtils.copyDirectory(newXmodDir, oldXmodFolder);
				// installo file xmod
				XmodCatalogHandler xmodImporter = new XmodCatalogHandler(KeyStoreLoader.getInstance().getTrustStore(), KeyStoreLoader.getInstance().getCommonKey());
				for(File xmod : oldXmodFolder.listFiles()) {
					try {
						xmodImporter.importRestoreXmod(xmod,xmod.getName());
					} catch(Exception e){
						logger.error("Error while importing xmod " + xmod.getName(),e);
					}
				}
			}
			
			// The remaining folders and files follow one rule: when the archive holds an entry of
			// that name, the current one is deleted and replaced by a copy, and an absent entry
			// leaves the current copy untouched. gps.properties, webloggerKeystore.p12 and
			// devsn.txt are exported but have no step here.
			File newConfDir = getFileByName(exportedFiles,"conf");
			if(newConfDir != null) {
				File oldConfFolder = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"conf");
				FileUtils.deleteDirectory(oldConfFolder);
				FileUtils.copyDirectory(newConfDir, oldConfFolder);
			}
			
			File newCertDir = getFileByName(exportedFiles,"cert");
			if(newCertDir != null) {
				File oldConfFolder = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"cert");
				FileUtils.deleteDirectory(oldConfFolder);
				FileUtils.copyDirectory(newCertDir, oldConfFolder);
			}
			
			File newSimulatorsDir = getFileByName(exportedFiles,"Simulator Sources");
			if(newSimulatorsDir != null) {
				File oldConfFolder = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"Simulator Sources");
				FileUtils.deleteDirectory(oldConfFolder);
				FileUtils.copyDirectory(newSimulatorsDir, oldConfFolder);
			}
			
			File newInfoFile = getFileByName(exportedFiles,"info.properties");
			if(newInfoFile != null) {
				File oldInfoFile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"info.properties");
				FileUtils.deleteQuietly(oldInfoFile);
				FileUtils.copyFile(newInfoFile, oldInfoFile);
			}
			
			File newVronFile = getFileByName(exportedFiles,"cron.properties");
			if(newVronFile != null) {
				File oldCronFile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"cron.properties");
				FileUtils.deleteQuietly(oldCronFile);
				FileUtils.copyFile(newVronFile, oldCronFile);
			}
			
			File newConfigFile = getFileByName(exportedFiles,"weblogger.properties");
			if(newConfigFile != null) {
				File oldConfigFile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"weblogger.properties");
				FileUtils.deleteQuietly(oldConfigFile);
				FileUtils.copyFile(newConfigFile, oldConfigFile);
			}
			
			File newUserFile = getFileByName(exportedFiles,"wl-webclient-user.properties");
			if(newUserFile != null) {
				File oldUserFile = ConfigurationUtils.getFile(System.getProperty("WEBLOGGER_HOME"),"wl-webclient-user.properties");
				FileUtils.deleteQuietly(oldUserFile);
				FileUtils.copyFile(newUserFile, oldUserFile);
			}
			return true;
						
		} catch(Exception e) {
			logger.error(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Utility per ottenere una cartella/file dalla lista dei file dell'esportazione
	 */
	private File getFileByName(List<File> files, String fileNameToSearch) {
		// Compares only the last path element and returns the first entry that matches, or null
		// when none does.
		for(File f : files) {
			if(f.getName().equals(fileNameToSearch)) {
				return f;
			}
		}
		return null;
	}
	
}
