/*
 * Handles one part-program upload request on its own thread and always ends by sending one result
 * report through LeonardoDncRequests.makeUploadResultRequest. The incoming message is validated
 * first, then the part program is fetched and its response validated. The content is written to a
 * local file named after the program, and the device's IPPManager places it in the target folder,
 * creating a subfolder if one is needed. If a file with that name already exists, it is deleted
 * only when overwrite is set. Every failure is turned into an "error" report carrying a message
 * and stops the run.
 */
package com.dranomex.weblogger.services.hono.leonardodnc;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.LeonardoDncMessage;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.GetPartProgramResponse;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.LeonardoDNCException;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.ResultRequest;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance serves a single message and is meant to be started once.
 */
public class LeonardoDncUploadMessageHandlerTask extends Thread{
	
	private static final Logger logger = LoggerFactory.getLogger(LeonardoDncUploadMessageHandlerTask.class);
	
	private LeonardoDncMessage message;
	
	public LeonardoDncUploadMessageHandlerTask(LeonardoDncMessage message) {
		this.message=message;
	}
	
	@Override
	public void run() {
		try {
			checkInputMessage(message);
		} catch (LeonardoDNCException e) {
			logger.error(e.getMessage());
			// A null deviceId is swapped for 0 because ResultRequest takes an int, and unboxing
			// null would throw here; checkInputMessage raises exactly that case first.
			LeonardoDncRequests.makeUploadResultRequest(new ResultRequest(
			message.getDeviceId() != null ? message.getDeviceId() : 0, 
			SystemUtils.getSystemName(),
			message.getPpId(),
			message.getOtp(),
			"error",
			e.getMessage()));
			return;
		}
		GetPartProgramResponse partProgramResponse = LeonardoDncRequests.getPartProgramRequest(message);
		// Every branch inside this block returns, so the "No response" report below runs only when
		// the fetch returned null.
		if(partProgramResponse!=null) {
			try {
				checkGetPartProgramMessage(partProgramResponse);
			} catch (LeonardoDNCException e) {
				logger.error(e.getMessage());
				LeonardoDncRequests.makeUploadResultRequest(new ResultRequest(
				message.getDeviceId(), 
				SystemUtils.getSystemName(),
				message.getPpId(),
				message.getOtp(),
				"error",
				e.getMessage()));
				return;
			}
			try {
				String ppName = partProgramResponse.getPartProgramFileName();
				String cncPath = partProgramResponse.getPath();
				String cncSubFolder = "";
				// Only the second path segment counts as the subfolder. For example, "PROG/SUB"
				// splits to ["PROG","SUB"], giving cncSubFolder "SUB" and cncPath "PROG/". Further
				// segments are left in cncPath.
				if (!StringUtils.isBlank(cncPath)) {
					if (cncPath.contains("/")) {
						String[] split = cncPath.split("/");
						if(split.length > 1) {
							cncSubFolder = split[1];
							cncPath = cncPath.replace(cncSubFolder, "");
						}
					}
				}
				// The relative name resolves against the working directory;
				// checkGetPartProgramMessage has already required it to stay inside that
				// directory.
				File fileToUpload = new File(ppName);
				IPPManager manager = LeonardoDncRequests.getPartProgramManager(message.getDeviceId());
				if (manager == null) {
					logger.error("Manager is null");
					LeonardoDncRequests.makeUploadResultRequest(new ResultRequest(
						message.getDeviceId(), 
						SystemUtils.getSystemName(),
						message.getPpId(),
						message.getOtp(),
						"error",
						"The protocol of device with id " + message.getDeviceId()+ " does not provide part program exchange"));
					return;
				}
				// The local file is written before connecting, so a write failure goes to the
				// generic catch below.
				FileUtils.writeByteArrayToFile(fileToUpload, partProgramResponse.getPpContent());
				manager.connect();
				logger.error("Uploading file :" + ppName);
				String realPath = manager.translateToRealPath(cncPath);
				if (checkIfFileExists(manager, cncPath, cncSubFolder, ppName)) {
					//File already exists
					if(partProgramResponse.isOverwrite()==false) {
						//overwrite not commanded
						LeonardoDncRequests.makeUploadResultRequest(new ResultRequest(
						message.getDeviceId(), 
						SystemUtils.getSystemName(),
						message.getPpId(),
						message.getOtp(),
						"error",
						"File already exists and it was not commanded to overwrite it"));
						return;
					}
					// Device paths are joined with backslashes, for example realPath\SUB\name.nc,
					// and the same base with the subfolder is the upload target below.
					manager.deleteFile(realPath + (!StringUtils.isBlank(cncSubFolder) ? "\\" + cncSubFolder : "") + "\\" + ppName);
				}
				if(!StringUtils.isBlank(cncSubFolder)) {
					// Creation runs whenever a subfolder is named, even if the folder already
					// exists, and a false result aborts the upload.
					boolean created = manager.createSubDirectory(realPath, cncSubFolder);
					if(!created) {
						LeonardoDncRequests.makeUploadResultRequest(new ResultRequest(
								message.getDeviceId(),
								SystemUtils.getSystemName(),
								message.getPpId(),
								message.getOtp(),
								"error",
								"Cannot Create SubFolder, check parameters!"));
						return;
					}
				}
				boolean uploadResult = manager.uploadFileToCN(fileToUpload, realPath + (!StringUtils.isBlank(cncSubFolder) ? "\\" + cncSubFolder : ""));
				if (uploadResult) {
					LeonardoDncRequests.makeUploadResultRequest(new ResultRequest(
						message.getDeviceId(), 
						SystemUtils.getSystemName(),
						message.getPpId(),
						message.getOtp(),
						"success",
						"File uploaded on CNC"));
					return;
				}
				else {
					logger.error("Impossible to upload file");
					LeonardoDncRequests.makeUploadResultRequest(new ResultRequest(
						message.getDeviceId(), 
						SystemUtils.getSystemName(),
						message.getPpId(),
						message.getOtp(),
						"error",
						"Cannot upload the file "+ ppName));
					return;
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				LeonardoDncRequests.makeUploadResultRequest(new ResultRequest(
				message.getDeviceId(),
				SystemUtils.getSystemName(),
				message.getPpId(),
				message.getOtp(),
				"error",
				"Generic ISC error"));
				return;
			}
		}
		logger.error("No response from DNC");
		LeonardoDncRequests.makeUploadResultRequest(new ResultRequest(
				message.getDeviceId(),
				SystemUtils.getSystemName(),
				message.getPpId(),
				message.getOtp(),
				"error",
				"No response received from DNC"));
		
	}

	/**
	 * A name matches only if it belongs to a plain file and equals fileName ignoring case. Any
	 * exception counts as "not found", so the upload then goes ahead without deleting first.
	 */
	private boolean checkIfFileExists(IPPManager manager, String CNCpath, String cncSubFolder, String fileName) {
		
		try {
			manager.connect();
			String realPath =  manager.translateToRealPath(CNCpath);
			// A trailing backslash is ensured so the subfolder can be appended directly; with an
			// empty subfolder, realPath itself is listed.
			if(!realPath.endsWith("\\")) realPath = realPath + "\\"; 

			List<PPMetadata> folderList = manager.listDirectory(realPath + cncSubFolder);
			
			for(PPMetadata fileMetaData : folderList) {
				if(fileMetaData.isFile()) {
					if(fileMetaData.getName().equalsIgnoreCase(fileName)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * Checks run in order and stop at the first failure, whose message becomes the reported error
	 * description.
	 */
	private void checkInputMessage(LeonardoDncMessage message) throws LeonardoDNCException {
		
		if(message.getDeviceId()==null) {
			throw new LeonardoDNCException("ISC deviceId not provided");
		}
		
		if(StringUtils.isEmpty(message.getPpId())) {
			throw new LeonardoDNCException("PP ID not provided");
		}
		
		if(StringUtils.isEmpty(message.getPartProgramFileName())) {
			throw new LeonardoDNCException("Part program name not provided");
		}
		
		if(StringUtils.isEmpty(message.getPath())) {
			throw new LeonardoDNCException("Part program path not provided");
		}

		Device dev = null;
		try {
			dev = WebLoggerRegistry.get(XcfgService.class).getDevice(message.getDeviceId());
		} catch (Exception e) {
			throw new LeonardoDNCException("Device with devId " + message.getDeviceId() + " doesn't exists on gateway " + SystemUtils.getSystemName());			
		}
		
		if(dev.getPortId()==null) {
			throw new LeonardoDNCException("Device with devId " + message.getDeviceId() + " isn't connected actually");			
		}
		
		// Both an offline result and a failing status lookup raise the same message, because the
		// catch also wraps the exception thrown inside the try.
		try {
			if(!WebLoggerRegistry.get(DeviceStatus.class).isOnline(message.getDeviceId())) {
				throw new LeonardoDNCException("Device with devId " + message.getDeviceId() + " seem to be offline");
			}
		} catch (Exception e) {
			throw new LeonardoDNCException("Device with devId " + message.getDeviceId() + " seem to be offline");			
		}
	}
	
	private void checkGetPartProgramMessage(GetPartProgramResponse message) throws LeonardoDNCException {	
		
		// Both null and zero-length content are rejected.
		if(message.getPpContent()==null || message.getPpContent().length<=0) {
			throw new LeonardoDNCException("PP content not provided");
		}
		if(StringUtils.isEmpty(message.getPartProgramFileName())) {
			throw new LeonardoDNCException("Part program name not provided");
		}
		if(!isInsideWorkingDirectory(message.getPartProgramFileName())) {
			throw new LeonardoDNCException("Invalid part program name " + message.getPartProgramFileName());
		}
		if(StringUtils.isEmpty(message.getPath())) {
			throw new LeonardoDNCException("Part program path not provided");
		}
		
	}

	/**
	 * Resolves both paths canonically and requires the target to start with the base plus a
	 * separator. For example, with base /opt/app, "../etc/p" resolves to /opt/etc/p and is
	 * rejected. The separator also stops /opt/app2 from matching, and a name that resolves to the
	 * base itself fails. An IOException during resolution counts as outside.
	 */
	private static boolean isInsideWorkingDirectory(String fileName) {
		try {
			String base = new File("").getCanonicalPath();
			String target = new File(fileName).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

}
