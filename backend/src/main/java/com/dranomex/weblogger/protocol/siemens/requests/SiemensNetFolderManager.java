/*
 * Manages a Siemens part-program root that is reached as an SMB shared folder. The constructor
 * reads the first file-folder entry configured for the device and splits its path into a host and
 * a share name. Each operation then opens its own SMB connection with those credentials and closes
 * it through try-with-resources. Callers pass full SMB paths, and each operation strips the
 * share's own SMB path prefix to get a path relative to the share. connect and disconnect do
 * nothing, so they can be called in any order. Failures are logged and returned as an empty list,
 * false or null instead of being thrown.
 */
package com.dranomex.weblogger.protocol.siemens.requests;

import ch.swaechter.smbjwrapper.SmbConnection;
import ch.swaechter.smbjwrapper.SmbDirectory;
import ch.swaechter.smbjwrapper.SmbFile;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPartProgramManager;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.FileFolder;
import com.dranomex.weblogger.util.FsElement;
import com.dranomex.weblogger.util.FsFile;
import com.dranomex.weblogger.util.FsFolder;
import com.dranomex.weblogger.util.SambaUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager completo di gestione della root partprogram per i sistemi Siemens che
 * accedono via NetFolder.
 */
public class SiemensNetFolderManager implements IPartProgramManager { 

	private final Logger logger = LoggerFactory.getLogger(SiemensNetFolderManager.class);
	private XcfgService xcfg;
	private XmodService xmod;
	/**
	 * Set to the empty string and passed as the SMB domain on every connection.
	 */
	private String domain;
	private String username;
	private String password;
	private String host;
	private String rootSharedFolder;
	
	/**
	 * Only the first file-folder entry of the device is read; an empty list makes get(0) throw
	 * IndexOutOfBoundsException, so construction fails.
	 */
	public SiemensNetFolderManager(Device dev, int requestTimeout){
		this.xcfg = WebLoggerRegistry.get(XcfgService.class);
		this.xmod = WebLoggerRegistry.get(XmodService.class);
		List<FileFolder> fileFolder = this.xmod.getDeviceFilesFolders(this.xcfg.getDeviceXmodKey(dev.getDeviceId()));
		domain = ""; //TODO: capire se il domain e' sempre vuoto
		username = fileFolder.get(0).getUsername();
		password = fileFolder.get(0).getPassword();
		String url = fileFolder.get(0).getPath();
		host = extractHostName(url);
		rootSharedFolder = extractEndpoint(url);
		// Example: for smb:\\cnc01\parts\ extractEndpoint yields parts\ and this step leaves parts
		// as the share name.
		rootSharedFolder = rootSharedFolder.replace("\\", "");
	}
	
	/**
	 * Removes any smb, http, https or ftp scheme prefix and the leading double backslash, then
	 * keeps the text before the first backslash, so smb:\\cnc01\parts gives cnc01. A null or empty
	 * url gives null.
	 */
	private String extractHostName(String url){
		if(!StringUtils.isEmpty(url)){
			String hostname = url;
			hostname = hostname.replace("smb:", "");
			hostname = hostname.replace("http:", "");
			hostname = hostname.replace("https:", "");
			hostname = hostname.replace("ftp:", "");
			hostname = hostname.replace("\\\\", "");
			hostname = hostname.split(Pattern.quote("\\"))[0];
			return hostname;
		}
		return null;
	}
	
	/**
	 * Removes the same prefixes, then the host name found by extractHostName, then everything up
	 * to and including the first remaining backslash, so smb:\\cnc01\parts gives parts. If no
	 * backslash is left, the remainder is returned unchanged; a null or empty url gives null.
	 */
	private String extractEndpoint(String url){
		if(!StringUtils.isEmpty(url)){
			String endpoint = url;
			endpoint = endpoint.replace("smb:", "");
			endpoint = endpoint.replace("http:", "");
			endpoint = endpoint.replace("https:", "");
			endpoint = endpoint.replace("ftp:", "");
			endpoint = endpoint.replace("\\\\", "");
			endpoint = endpoint.replace(this.extractHostName(url), "");
			if (endpoint.indexOf("\\") >= 0){
				endpoint = endpoint.substring(endpoint.indexOf("\\") + 1);
			}
			return endpoint;
		}
		return null;
	}
	
	/**
	 * There is nothing to open here, because every operation creates and closes its own SMB
	 * connection.
	 */
	@Override
	public void connect() throws Exception {}	

	@Override
	public void disconnect() throws Exception {}
	
	/**
	 * Starts at the share root and searches for path, which must be in the same backslash form
	 * that getSmbPath returns, because browseDir matches by string equality. On any exception the
	 * empty list is returned.
	 */
	@Override
	public List listDirectory(String path) {
		
		List<FsElement> elements = new ArrayList<FsElement>();
		
		try (SmbConnection sharedConnection = SambaUtils.connectToSambaFolder(this.username, this.password, this.domain, this.host, this.rootSharedFolder)) {
			
			SmbDirectory rootDirectory = new SmbDirectory(sharedConnection);
			elements = browseDir(rootDirectory, path);
			
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
		return elements;
	}
	
	/**
	 * Depth-first search. When this directory's path and startDir match after both are normalised
	 * to end in a backslash, it returns the direct subfolders first and then the files. Otherwise
	 * it recurses into every subdirectory and joins the results, so a startDir that is never found
	 * gives an empty list after the whole share has been walked.
	 */
	private List<FsElement> browseDir(SmbDirectory dir, String startDir){
		List<FsElement> items = new ArrayList<FsElement>();
		
        // Controlla che la cartella dove partire non sia nulla
        if(dir != null){
        	String currentItemPath = dir.getSmbPath().endsWith("\\") ? dir.getSmbPath() : dir.getSmbPath() + "\\";
    		// Controlla se l'elemento corrente (identificato dal path) è quello da cercare (startDir)
	        if (currentItemPath.equals(startDir.endsWith("\\") ? startDir : startDir + "\\")){
	        	// Cicla sulle sottocartelle e le lista
	            dir.getDirectories().forEach(subDir -> items.add(new FsFolder(subDir.getName(), subDir.getSmbPath() + "\\", 0, true,subDir.getSmbPath(), 
	            		subDir.getLastWriteTime().toDate(), null)));
	            // Cicla sui files del path corrente e li lista
	            dir.getFiles().forEach(file -> {
					items.add(new FsFile(file.getName(), file.getSmbPath(), 0, false, file.getSmbPath(), 
							file.getLastWriteTime().toDate(), null));	            	
	            });
	            return items;
	        }
	        
	        // Cicla sulle sottocartelle per cercare l'elemento da cercare (startDir)
	        for (SmbDirectory d : dir.getDirectories()){
	        	// Branches that do not contain startDir add empty lists, so only the matching
	        	// directory's listing accumulates.
	        	items.addAll(browseDir(d, startDir));
	        }
        }
		return items;
	}		

	@Override
	public boolean createSubDirectory(String parentDir, String newDir) {
		try (SmbConnection sharedConnection = SambaUtils.connectToSambaFolder(this.username, this.password, this.domain, this.host, this.rootSharedFolder)) {
			
			// Makes the path relative to the share by removing the share's SMB path plus a
			// backslash; a parentDir without that prefix is used unchanged.
			String parentEndpoint = parentDir.replace(sharedConnection.getDiskShare().getSmbPath().toString() + "\\", "");
			// Joins parent and new name with exactly one backslash, so progs and NEW give
			// progs\NEW.
			SmbDirectory sharedDirectory = new SmbDirectory(sharedConnection, parentEndpoint.endsWith("\\") ? parentEndpoint + newDir : parentEndpoint + "\\" + newDir);
			// An existing directory is left as it is, so creating a duplicate name still returns
			// true.
			if (!sharedDirectory.isExisting()){
				sharedDirectory.createDirectory();
			}
			
			return sharedDirectory.isExisting();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

	@Override
	public boolean deleteSubDirectory(String path) {
		
		try (SmbConnection sharedConnection = SambaUtils.connectToSambaFolder(this.username, this.password, this.domain, this.host, this.rootSharedFolder)) {
			
			String endpointToDelete = path.replace(sharedConnection.getDiskShare().getSmbPath().toString() + "\\", "");
			SmbDirectory sharedDirectory = new SmbDirectory(sharedConnection,endpointToDelete);
			// Deletion runs only for an existing directory, and it removes all of the directory's
			// contents. The result only reports that the path no longer exists, so a path that was
			// already absent also gives true.
			if (sharedDirectory.isExisting() && sharedDirectory.isDirectory()){
				sharedDirectory.deleteDirectoryRecursively();
			}
			
			return !sharedDirectory.isExisting();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

	@Override
	public boolean deleteFile(String filePath) {
		try (SmbConnection sharedConnection = SambaUtils.connectToSambaFolder(this.username, this.password, this.domain, this.host, this.rootSharedFolder)) {
			
			String endpointToDelete = filePath.replace(sharedConnection.getDiskShare().getSmbPath().toString() + "\\", "");
			SmbFile sharedFile = new SmbFile(sharedConnection,endpointToDelete);
			// Deletes only an existing file. As with directories, a path that was already absent
			// also gives true.
			if (sharedFile.isExisting() && sharedFile.isFile()){
				sharedFile.deleteFile();
			}
			
			return !sharedFile.isExisting();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return false;
	}

	@Override
	public File downloadFileFromCN(String filePath) {		
		try (SmbConnection sharedConnection = SambaUtils.connectToSambaFolder(this.username, this.password, this.domain, this.host, this.rootSharedFolder)) {
			
			String endpointToDownload = filePath.replace(sharedConnection.getDiskShare().getSmbPath().toString() + "\\", "");
			SmbFile sharedFile = new SmbFile(sharedConnection,endpointToDownload);
			// creazione temp file
			File file = File.createTempFile(endpointToDownload.substring(endpointToDownload.lastIndexOf("\\")> 0 ? endpointToDownload.lastIndexOf("\\") : 0), "");
			// Both streams close before the file is returned, so the copied content is complete on
			// disk.
			try (InputStream inputStream = sharedFile.getInputStream();
					OutputStream outputStream = new FileOutputStream(file)) {
				// scrive il contenuto nel file temp
				IOUtils.copy(inputStream, outputStream);
			}
			
			return file;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		
		return null;
	}

	@Override
	public boolean uploadFileToCN(String sourceFilePath, String destFilePath) {
		// Wraps the local path in a File and uses the File overload.
		return this.uploadFileToCN(new File(sourceFilePath), destFilePath);
	}
	
	@Override
	public boolean uploadFileToCN(File file, String destFilePath) {
		try (SmbConnection sharedConnection = SambaUtils.connectToSambaFolder(this.username, this.password, this.domain, this.host, this.rootSharedFolder)) {
			
			String endpointToUpload = destFilePath.replace(sharedConnection.getDiskShare().getSmbPath().toString() + "\\", "");
			// destFilePath names a folder, and the local file's own name is appended. A backslash
			// is added unless the folder is empty (the share root) or already ends in one, e.g.
			// progs gives progs\PART1.MPF and an empty string gives PART1.MPF.
			SmbFile sharedFile = new SmbFile(sharedConnection, endpointToUpload + (!StringUtils.isEmpty(endpointToUpload) && 
																				   !endpointToUpload.endsWith("\\") ? "\\" + file.getName() 
																					: file.getName()));
			try (InputStream inputStream = new FileInputStream(file);
					OutputStream  outputStream = sharedFile.getOutputStream()) {
				IOUtils.copy(inputStream, outputStream);
			}
			
			// Success is checked after the streams are closed; an exception during the copy
			// returns false instead.
			return sharedFile.isExisting();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		return false;
	}

}
