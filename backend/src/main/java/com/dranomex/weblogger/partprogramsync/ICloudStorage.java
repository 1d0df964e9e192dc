package com.dranomex.weblogger.partprogramsync;

import java.io.File;
import java.util.List;

/**
 * Cloud storage operations: list, create, delete, download to a local file, and upload from a
 * local file.
 */
public interface ICloudStorage {	
	
	public List<CloudItemMetadata> listDirectory(String path, boolean recursive)throws Exception;
	
	public boolean createFolder(String parentfolder, String folderName)throws Exception;
	
	public boolean deleteFolder(String path)throws Exception;
	
	public boolean deleteFile(String path)throws Exception;

	/**
	 * 
	 * @param pathFile
	 * @return a temporary local copy of  cloud's pp file
	 * @throws Exception
	 */
	public File downloadFile(String pathFile)throws Exception;

	public boolean uploadFile(File fileToUpload, String targetPath) throws Exception;
	
}
