/*
 * Handles a request to send a part program to one device and reports every outcome as a
 * VariableChangingStatusMessage carrying the request id. It resolves device ids from numeric ids
 * or aliases, checks the part program fields and picks a protocol-specific IPPManager for the
 * first device. It then writes the content to a temporary file and has the manager connect and
 * upload it. The result is true only when uploadFileToCN returns true. The manager kind comes from
 * the device's part program manager setting when one exists, otherwise from the device protocol.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.messagebeans.VariableChangingStatusMessage;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager;
import com.dranomex.weblogger.protocol.file.protocolcontroller.SftpPPManager;
import com.dranomex.weblogger.protocol.focas.protocolcontroller.FocasPPManager;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainPPManager;
import com.dranomex.weblogger.protocol.heidenhaindnc.protocolcontroller.HeidenhaindncPPManager;
import com.dranomex.weblogger.protocol.irc5.protocolcontroller.Irc5PPManager;
import com.dranomex.weblogger.protocol.isac.protocolcontroller.IsacPPManager;
import com.dranomex.weblogger.protocol.meldas.protocolcontroller.MeldasPPManager;
import com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller.MitsubishidncPPManager;
import com.dranomex.weblogger.protocol.opc.protocolcontroller.OpcPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.FtpPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.NetFolderPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.SiemensPPManager;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadCompiler implements IMessageCompiler {

	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		// Stays null when the message is neither numeric nor string-based; only the first id is
		// used below.
		List<Integer> devices = null;
		Logger logger = LoggerFactory.getLogger(UploadCompiler.class);
		if (message instanceof ReceivableMessageNumerical)
			devices = ((ReceivableMessageNumerical) message).getDevId();
		else if (message instanceof ReceivableMessageString)
			devices = IMessageCompiler.getDevIdsFromAliases(((ReceivableMessageString) message).getDevAliases());

		// The request is rejected when the part program is absent, when both file name and path
		// are null, or when the request id or content is null. A part program that has only one of
		// file name and path passes this check.
		if(message.getPartProgram() == null || ((message.getPartProgram().getFilename() == null && message.getPartProgram().getPath() == null) || message.getPartProgram().getRequestId() == null || message.getPartProgram().getContent() == null || message.getPartProgram().getContent().length < 0))
			return new VariableChangingStatusMessage(false, "requestId " + (message.getPartProgram() != null ? message.getPartProgram().getRequestId() : null) + ": You must specify a valid path, namefile and content");

		boolean success = false;
		try{

			// Only the first device is served, even when several ids are listed.
			IPPManager manager = getPartProgramManager(devices.get(0));
			// A null manager means neither the configured manager type nor the device protocol
			// matched a known case.
			if (manager == null) {
				return new VariableChangingStatusMessage(false, "requestid " + message.getPartProgram().getRequestId() + ": no partprogram configured for deviceid " + devices.get(0));
			} 
			// The manager maps the requested path to the destination folder later passed to
			// uploadFileToCN, before anything is written locally.
			String destinationFolder = manager
					.translateToRealPath(message.getPartProgram().getPath());

			// only the file name is kept; the local copy is staged in a new temporary directory,
			// so no file of the working directory is replaced, and it is removed after the upload
			Path stageDir = Files.createTempDirectory("upload");
			// For example, a file name of dir/prog.nc is staged as prog.nc inside the new
			// directory.
			Path path = stageDir.resolve(Paths.get(message.getPartProgram().getFilename()).getFileName().toString());
			InputStream in = new ByteArrayInputStream(message.getPartProgram().getContent());
			try {
				// Files.copy fails when the target exists, which cannot happen in a directory
				// created just above.
				Files.copy(in, path);
				File tempFile = path.toFile();
				// Connection to the CN
				manager.connect();
				// A false result falls through to the failure message at the end of the method.
				success = manager.uploadFileToCN(tempFile, destinationFolder);
			} finally {
				// The file is removed before its directory because deleteIfExists throws on a
				// non-empty directory; both deletions run whether the upload returned or threw.
				Files.deleteIfExists(path);
				Files.deleteIfExists(stageDir);
			}

		}catch (IllegalArgumentException e) {
			return new VariableChangingStatusMessage(false, "requestid " + message.getPartProgram().getRequestId() + ": " + "no partprogram configured for deviceid " + devices.get(0));
		} catch (Exception e) {
			// Any other failure, from staging, connecting or uploading, is logged by its message
			// and answered with the generic failure text.
			logger.error(e.getMessage());
			return new VariableChangingStatusMessage(false, "requestid " + message.getPartProgram().getRequestId() + ": " + message.getPartProgram().getFilename() + " can not upload that file");
		}
		if (success) {
			return new VariableChangingStatusMessage(true, "requestid " + message.getPartProgram().getRequestId() + ": " + message.getPartProgram().getFilename() + " is upload correctly");

		}
		return new VariableChangingStatusMessage(false, "requestid " + message.getPartProgram().getRequestId() + ": " + message.getPartProgram().getFilename() + " can not upload that file");

	}

	/**
	 * Builds a part program manager for a device from its xcfg entry, or returns null when no case
	 * matches. The explicit manager type wins, and the protocol is consulted only when no manager
	 * is configured. The two switches accept different names: siemens_micro, netfolder, isac, ftp
	 * and sftp work only as manager types, and magazzino and irc5 only as protocols. Matching
	 * ignores case, so FOCAS and focas give the same manager.
	 */
	public IPPManager getPartProgramManager(int devId) {

		if (WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager() != null) {
			String partProgramManagerType = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager().getType();
			switch (partProgramManagerType.toLowerCase()) {
			case "fanuc":
				return new FanucPPManager(devId);
			case "focas":
				return new FocasPPManager(devId);
			case "heidenhain":
				return new HeidenhainPPManager(devId);
			case "heidenhaindnc":
				return new HeidenhaindncPPManager(devId);
			case "siemens_micro":
				return new SiemensPPManager(devId);
			case "meldas":
				return new MeldasPPManager(devId);
			case "netfolder":
				return new NetFolderPPManager(devId);
			case "mitsubishidnc":
				// The mitsubishidnc manager type reuses the instance held in the registry when
				// there is one, and creates one for the device only otherwise.
				return WebLoggerRegistry.contains(MitsubishidncPPManager.class) 
				? WebLoggerRegistry.get(MitsubishidncPPManager.class) 
						: new MitsubishidncPPManager(devId);
			case "isac":
				return new IsacPPManager(devId);
			case "opc":
				return new OpcPPManager(devId);

			case "ftp":
				return new FtpPPManager(devId);
				
			case "sftp":
				return new SftpPPManager(devId); 
			default:
				break;
			} 
		} else {
			String protocol = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getProtocol();
			switch (protocol.toLowerCase()) {
			case "fanuc":
				return new FanucPPManager(devId);
			case "focas":
				return new FocasPPManager(devId);
			case "heidenhain":
				return new HeidenhainPPManager(devId);
			case "heidenhaindnc":
				return new HeidenhaindncPPManager(devId);
			// Both magazzino and siemens fall through to the same Siemens manager.
			case "magazzino":
			case "siemens":
				return new SiemensPPManager(devId);
			case "meldas":
				return new MeldasPPManager(devId);
			case "mitsubishidnc":
				return new MitsubishidncPPManager(devId);
			case "opc":
				return new OpcPPManager(devId);
			case "irc5":
				return new Irc5PPManager(devId);
			default:
				break;
			}
		}
		return null;
	} 

}
