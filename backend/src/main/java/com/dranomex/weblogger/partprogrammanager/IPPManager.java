package com.dranomex.weblogger.partprogrammanager;

import com.dranomex.weblogger.util.PPMetadata;

import java.io.File;
import java.util.List;

/**
 * Part program access on a CNC. Callers in this code call connect() before uploadFileToCN.
 */
public interface IPPManager {	
	
	public String getRootDir();
	
	public List<PPMetadata> listDirectory(String path)throws Exception;
	
	public boolean createSubDirectory(String path, String dirName)throws Exception;
	
	public boolean deleteSubDirectory(String path)throws Exception;
	
	public boolean deleteFile(String path)throws Exception;
	
	/**
	 * 
	 * @param path = PP's real path on CNC file system
	 * @return a temporary local copy of PP file
	 * @throws Exception
	 */
	public File downloadFileFromCN(String path)throws Exception;
	
	public boolean uploadFileToCN(File fileToUpload, String targetPath) throws Exception;

	public void connect()throws Exception;
	
	public void disconnect()throws Exception;
	
	/**
	 * Maps a path in fakePath form to the real CNC path; translateToFakePath is the reverse.
	 */
	public String translateToRealPath(String fakePath);
	
	public String translateToFakePath(String realPath);
}
