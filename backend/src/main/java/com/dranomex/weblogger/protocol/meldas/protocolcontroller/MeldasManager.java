/*
 * Adapts the part-program manager interface to a MeldasMessageManager and tags each request with
 * the NC control number given at construction. listDirectory reconnects when needed and parses the
 * text listing into FsFile entries, while the transfer and delete calls pass straight through.
 */
package com.dranomex.weblogger.protocol.meldas.protocolcontroller;

import com.dranomex.weblogger.partprogrammanager.IPartProgramManager;
import com.dranomex.weblogger.util.FsElement;
import com.dranomex.weblogger.util.FsFile;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class MeldasManager implements IPartProgramManager {

	private final Logger logger = LoggerFactory.getLogger(MeldasManager.class);
	private int nccontrol;

	private MeldasMessageManager messageManager;

	public MeldasManager(String host, int port, String cncVersion, int nccontrol) {
		this.nccontrol = nccontrol;
		messageManager = new MeldasMessageManager(host, port, cncVersion);
	}

	@Override
	public void connect() throws UnknownHostException, IOException {
		if(!messageManager.sendIsConnectedRequest())
			messageManager.sendConnectRequest();
	}

	@Override
	public List<FsElement> listDirectory(String path) {
		List<FsElement> toReturn = new ArrayList<>();
		if(!messageManager.sendIsConnectedRequest())
			messageManager.sendConnectRequest();
		String response = messageManager.sendListDirRequest(path, this.nccontrol);
		if(!StringUtils.isEmpty(response)) {
			// Rows are separated by $ and fields by tabs, with the name first and the size second.
			// For example, PROG1, tab, 120, $, PROG2, tab, 45 gives two files, ROOT/PROG1 of size
			// 120 and ROOT/PROG2 of size 45, both stamped with the current time.
			List<String> rows = new ArrayList<String>(Arrays.asList(response.split("\\$")));
			if(rows != null && rows.size() > 0) {
				for(String row : rows) {
					try {
						if(!StringUtils.isEmpty(row)) {
							List<String> elements = Arrays.asList(row.split("\t"));
							FsFile file = new FsFile(elements.get(0), "ROOT/" + elements.get(0), Integer.parseInt(elements.get(1)), false, "", new Date(), null);
							toReturn.add(file);
						}
					}
					catch(Exception e) {
						logger.error(e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}

		return toReturn;
	}

	@Override
	public boolean createSubDirectory(String parentDir, String newDir) {
		//non fatto
		return false;
	}

	@Override
	public boolean deleteSubDirectory(String path) {
		//non fatto
		return false;
	}

	@Override
	public boolean deleteFile(String filePath) {
		return messageManager.sendDeleteRequest(filePath, nccontrol);
	}

	@Override
	public File downloadFileFromCN(String filePath) {
		if(!StringUtils.isEmpty(filePath)) {
			// The substring keeps the backslash, so a path ending in \O100 yields a local File
			// named \O100. A path with no backslash makes lastIndexOf return -1, and substring
			// then throws.
			File file = new File(filePath.substring(filePath.lastIndexOf("\\")));
			boolean success = messageManager.sendDownloadFileRequest(filePath, file.getAbsolutePath(), nccontrol);

			// Null covers both an empty path and a failed transfer.
			return success ? file : null;
		}
		return null;
	}

	@Override
	public boolean uploadFileToCN(String sourceFilePath, String destFilePath) {
		if(!StringUtils.isEmpty(sourceFilePath) && !StringUtils.isEmpty(destFilePath)) {
			return messageManager.sendUploadFileRequest(sourceFilePath, destFilePath, nccontrol);
		}
		return false;
	}

	@Override
	public boolean uploadFileToCN(File file, String destFilePath) {
		return uploadFileToCN(file.getAbsolutePath(), destFilePath);
	}

	@Override
	public void disconnect() throws Exception {
		messageManager.sendDisconnectRequest();
	}

}
