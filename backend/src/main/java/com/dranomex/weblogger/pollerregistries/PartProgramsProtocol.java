/*
 * Operations a part program manager offers on a device's storage: listing and changing
 * directories, deleting files, and moving files between a path on the device and a local File,
 * between connect and disconnect.
 */
package com.dranomex.weblogger.pollerregistries;

import com.dranomex.weblogger.util.FsElement;

import java.io.File;
import java.util.List;

public interface PartProgramsProtocol {

	public void registerPartProgramManager();

	public List<FsElement> listDirectory(String path);
	
	public boolean createSubDirectory(String parentPath, String name);

	public boolean deleteSubDirectory(String path);

	public boolean deleteFile(String path);
	
	public File downloadFileFromCN(String pathName);

	public boolean uploadFileToCN(String pathName, File destinationFile);

	public void connect() throws Exception;
	
	public void disconnect() throws Exception;

}
