package com.dranomex.weblogger.partprogrammanager;

import java.io.File;
import java.util.List;

/**
 * Part program manager interface
 *
 */
public interface IPartProgramManager {

	/**
	 * Raw List, so the element type is not fixed by this interface and callers must cast.
	 */
	@SuppressWarnings("rawtypes")
	public List listDirectory(String directoryName);
	
	public boolean createSubDirectory(String parentPath,String subDirectoryName);
	
	public boolean deleteSubDirectory(String subDirectoryPath);
	
	public boolean deleteFile(String filePath);
	
	public File downloadFileFromCN(String filePath);
	
	/**
	 * This overload takes a local file path; the next one takes the File itself.
	 */
	public boolean uploadFileToCN(String filePath, String targetFolder);
	
	public boolean uploadFileToCN(File fileToUpload, String targetFolder);
	
	/*
	 * Must be called before listDirectory, downloadFileFromCN or uploadFileToCN to open the connection
	 */
	public void connect() throws Exception;
	
	public void disconnect() throws Exception;
	
}
