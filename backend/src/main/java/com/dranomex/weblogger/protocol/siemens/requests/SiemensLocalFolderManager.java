/*
 * Exposes a directory tree on the local file system through the part-program manager interface, so
 * callers can browse, create, delete, fetch and place files without a controller connection. Every
 * method works directly on the paths it is given, and no state is kept between calls apart from
 * the logger. The connect and disconnect calls do nothing, so any call order is accepted.
 */
package com.dranomex.weblogger.protocol.siemens.requests;

import com.dranomex.weblogger.partprogrammanager.IPartProgramManager;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.util.FsElement;
import com.dranomex.weblogger.util.FsFile;
import com.dranomex.weblogger.util.FsFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiemensLocalFolderManager implements IPartProgramManager {

	private final Logger logger;
	
	/**
	 * Both arguments are ignored, because this manager needs neither a device address nor a
	 * timeout.
	 */
	public SiemensLocalFolderManager(Device dev, int requestTimeout) {
		logger = LoggerFactory.getLogger(SiemensLocalFolderManager.class);
	}

	@Override
	public void connect() throws Exception {}

	@Override
	public void disconnect() throws Exception {}

	@Override
	public List listDirectory(String path) {
		// The list stays empty when the path is missing or names a regular file, so callers get an
		// empty list rather than null.
		List<FsElement> elements = new ArrayList<FsElement>();
		File folderDir = new File(path);
		if (folderDir.exists() && !folderDir.isFile()){
			String[] folderContent = folderDir.list();
			Arrays.asList(folderContent).forEach(s -> {
				File file;
				// Anything that is not a regular file is listed as a folder, and the File object
				// is kept on each element for later local access.
				if ((file=new File(folderDir, s)).isFile()){
					elements.add(new FsFile(file.getName(), file.getAbsolutePath(), (int)file.length(), false, file.getName(), new Date(file.lastModified()),file));
				} else {
					elements.add(new FsFolder(file.getName(), file.getAbsolutePath(), (int)file.length(), true, file.getName(), new Date(file.lastModified()),file));
				}
			});
		}
		return elements;
	}

	@Override
	public boolean createSubDirectory(String parentDir, String newDir) {
		File directory = new File(parentDir, newDir);
		if (!directory.exists()){
			// The result is whatever mkdir() reports; the parent must already exist, since missing
			// parents are not created.
			return directory.mkdir();
		}
		return false;
	}

	@Override
	public boolean deleteSubDirectory(String path) {
		File directory = new File(path);
		if (directory.exists() && directory.isDirectory()){
			// File.delete() removes only an empty directory, so a folder with content yields
			// false.
			return directory.delete();
		}
		return false;
	}

	@Override
	public boolean deleteFile(String filePath) {
		File file = new File(filePath);
		if (file.exists() && file.isFile()){
			file.delete();
			return true;
		}		
		return false;
	}

	@Override
	public File downloadFileFromCN(String filePath) {
		File file = new File(filePath);
		if (file.exists()){
				// The caller receives the original file in place, not a copy, so changing it
				// changes the stored program.
				return file;
		}
		return null;
	}

	@Override
	public boolean uploadFileToCN(String sourceFilePath, String destFilePath) {
		return uploadFileToCN(new File(sourceFilePath), destFilePath);
	}

	@Override
	public boolean uploadFileToCN(File file, String destFilePath) {
		File destDir = new File(destFilePath);
		if (destDir.exists() && destDir.isDirectory()){
			try {
				// The file is moved, not copied, so the source disappears; the false flag means a
				// missing destination directory is not created, and an existing file of the same
				// name raises an exception that is logged and turns into false.
				FileUtils.moveFileToDirectory(file, destDir, false);
				return true;
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		return false;
	}

}
