/*
 * Uploads a part program carried in a received message to a machine controller and answers with a
 * status message. getCompiledMessage reads the target device ids and checks that the part program
 * has a request id, content, and a filename or path. It then asks getPartProgramManager for a
 * manager matched to the first device. It writes the content to a local file named by the message,
 * connects the manager and hands it that file with the destination folder the manager derives from
 * the message path. Every outcome, failures included, comes back as a
 * VariableChangingStatusMessage that quotes the request id.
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
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadCompiler implements IMessageCompiler{

	/**
	 * Uploads the part program contained in the message to the first addressed device
	 * and returns a VariableChangingStatusMessage with the outcome.
	 */
	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		boolean result = false;
		// devices stays null when the message is neither numerical nor string-based. Numerical
		// messages carry device ids directly, while string messages carry aliases that are
		// translated to ids.
		List<Integer> devices = null;
		Logger logger = LoggerFactory.getLogger(UploadCompiler.class);
		if (message instanceof ReceivableMessageNumerical)
			devices =((ReceivableMessageNumerical)message).getDevId();
		else if (message instanceof ReceivableMessageString) {
			devices = IMessageCompiler.getDevIdsFromAliases(((ReceivableMessageString)message).getDevAliases());
		}

		// The part program must exist, have a filename or a path, a request id and non-null
		// content. Otherwise the final else answers with the "valid path, namefile and content"
		// failure without contacting any device.
		if (message.getPartProgram() != null && (message.getPartProgram().getFilename() != null || message.getPartProgram().getPath() != null)
				&& message.getPartProgram().getRequestId() != null && message.getPartProgram().getContent() != null && message.getPartProgram().getContent().length >= 0) {
			// Only the first device id is used, even when several are addressed. An exception
			// thrown anywhere in this block ends in one of the two catch branches below instead of
			// propagating.
			try {
				//recupero il ppmanager del primo devId
				IPPManager manager = getPartProgramManager(devices.get(0));

				// A null manager means that neither the device's part-program manager type nor its
				// protocol matched a case in getPartProgramManager.
				if (manager == null) {
					return new VariableChangingStatusMessage(false, "requestid " + message.getPartProgram().getRequestId() + ": no partprogram configured for deviceid " + devices.get(0));
				}

				// The manager turns the message path into the controller-side folder that
				// uploadFileToCN receives below.
				String destinationFolder=manager.translateToRealPath(message.getPartProgram().getPath());
				Path path = Paths.get(message.getPartProgram().getFilename());
				// The filename is resolved against the process's current working directory. A name
				// that leaves that directory after normalization, such as "../prog.nc", or one
				// that resolves to the directory itself, such as ".", raises an IOException. The
				// generic catch turns that into the "can not upload that file" reply.
				Path baseFolder = Paths.get("").toAbsolutePath().normalize();
				Path resolvedPath = baseFolder.resolve(path).normalize();
				if (!resolvedPath.startsWith(baseFolder) || resolvedPath.equals(baseFolder)) {
					throw new IOException("invalid filename " + message.getPartProgram().getFilename());
				}
				InputStream in = new ByteArrayInputStream(message.getPartProgram().getContent());
				// The old file is deleted first because Files.copy without a replace option throws
				// FileAlreadyExistsException when the target already exists.
				Files.deleteIfExists(path); //delete the file  if exists.
				Files.copy(in, path);       //Copy and creates a new file.

				File tempFile = path.toFile(); // path.toFile() to get File instance
				// connect runs before uploadFileToCN. The boolean that uploadFileToCN returns
				// chooses between the success and failure replies below.
				manager.connect();
				result = manager.uploadFileToCN(tempFile, destinationFolder);
			} catch (IllegalArgumentException e) {
				return new VariableChangingStatusMessage(false, "requestid " + message.getPartProgram().getRequestId() + ": no partprogram configured for deviceid " + devices.get(0));
			} catch (Exception e) {
				// Other exceptions are logged by message text only, and the reply names the file
				// but not the cause.
				logger.error(e.getMessage());
				return new VariableChangingStatusMessage(false, "requestid " + message.getPartProgram().getRequestId() + ": " + message.getPartProgram().getFilename() + " can not upload that file");
			}
			if (result)
					return new VariableChangingStatusMessage(true, "requestid " + message.getPartProgram().getRequestId() + ": " + message.getPartProgram().getFilename() + " is upload correctly");
				else
					return new VariableChangingStatusMessage(false, "requestid " + message.getPartProgram().getRequestId() + ": " + message.getPartProgram().getFilename() + " can not upload that file");
		} else
		return new VariableChangingStatusMessage(false, "requestId " + (message.getPartProgram() != null ? message.getPartProgram().getRequestId() : null) + ": You must specify a valid path, namefile and content");
	}

	@Override
	public HashMap<String, ISendableMessage> getUrbanaMessages() {
		// This compiler builds no periodic topic messages and always returns null.
		return null;
	}

	/**
	 * The manager implementation depends on the device config. When the config names a
	 * part-program manager, its type decides; otherwise the device protocol decides. Both strings
	 * are lower-cased, so "FTP" selects FtpPPManager. The two lists differ: siemens_micro,
	 * netfolder, isac and ftp exist only as manager types, while siemens, magazzino and irc5 exist
	 * only as protocols. Any other name falls through to null.
	 */
	public IPPManager getPartProgramManager(int devId) {
		if(WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager() != null){
			String partProgramManagerType = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager().getType();
			switch(partProgramManagerType.toLowerCase()){
			case "focas": 		return new FocasPPManager(devId);
			case "fanuc": 		return new FanucPPManager(devId);
			case "heidenhain":  return new HeidenhainPPManager(devId);
			case "heidenhaindnc":  return new HeidenhaindncPPManager(devId);
			case "siemens_micro":	return new SiemensPPManager(devId);
			case "meldas":  return new MeldasPPManager(devId);
			case "netfolder":  return new NetFolderPPManager(devId);
			// For an explicit mitsubishidnc type, an instance already held in the registry is
			// returned, whatever devId is asked for. Only when none is registered is a new one
			// built for this device.
			case "mitsubishidnc": return WebLoggerRegistry.contains(MitsubishidncPPManager.class) ? WebLoggerRegistry.get(MitsubishidncPPManager.class) : new MitsubishidncPPManager(devId);
			case "isac":  return new IsacPPManager(devId);
			case "opc":  return new OpcPPManager(devId);
			case "ftp":return new FtpPPManager(devId);
			}
		}else{
			String protocol = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getProtocol();
			switch(protocol.toLowerCase()){
			case "focas": 		return new FocasPPManager(devId);
			case "fanuc": 		return new FanucPPManager(devId);
			case "heidenhain":  return new HeidenhainPPManager(devId);
			case "heidenhaindnc":  return new HeidenhaindncPPManager(devId);
			case "siemens": 
			case "magazzino":			return new SiemensPPManager(devId);
			case "meldas":  return new MeldasPPManager(devId);
			// In the protocol branch, mitsubishidnc always gets a new instance and does not
			// consult the registry.
			case "mitsubishidnc": return new MitsubishidncPPManager(devId);
			case "opc":return new OpcPPManager(devId);
			case "irc5":return new Irc5PPManager(devId);
			}
		}
			

		return null;
	}

}
