/*
 * Answers a list-files request by resolving the target device, picking a part program manager for
 * it and listing one directory. Device ids come straight from numerical messages, or from string
 * messages through alias lookup, and only the first id is used. getCompiledMessage checks the path
 * and request id, translates the public path to the manager's real path, connects, lists the
 * entries and maps each one back to a public path. Failures become a VariableChangingStatusMessage
 * with success false. getPartProgramManager picks the manager from the device's configured manager
 * type, falling back to the device protocol.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.PartProgramListData;
import com.dranomex.weblogger.beans.VariableBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messagebeans.DevicesMessage;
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
import com.dranomex.weblogger.util.PPMetadata;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a MessageCompiler that takes the listFiles request.
 *
 */
public class ListFilesCompiler implements IMessageCompiler{
	
	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {
		
		// If the message is neither subtype, devices stays null. The first devices.get(0) then
		// throws inside the try, and the generic "Error in listing that folder" reply is returned;
		// an empty id list ends the same way.
		List<Integer> devices = null;
		Logger logger = LoggerFactory.getLogger(ListFilesCompiler.class);
		List<VariableBean> toReturn = new ArrayList<VariableBean>();
		
		if(message instanceof ReceivableMessageNumerical){
			devices = ((ReceivableMessageNumerical)message).getDevId();
		}else if(message instanceof ReceivableMessageString){
			devices = IMessageCompiler.getDevIdsFromAliases(((ReceivableMessageString) message).getDevAliases());
		}
		
		// The check runs before any device access. The reply echoes the request id, which prints
		// as "null" when no part program was sent.
		if(message.getPartProgram() == null || StringUtils.isEmpty(message.getPartProgram().getPath())
				|| StringUtils.isEmpty(message.getPartProgram().getRequestId())){
			String requestId = message.getPartProgram() != null ? message.getPartProgram().getRequestId() : null;
			return new VariableChangingStatusMessage(false, "requestId " + requestId + ": You must specify a valid path and requestId");
		}
			
		try {
			IPPManager manager = getPartProgramManager(devices.get(0));
			
			if(manager != null){
				// The path is translated before connect(), so translation does not depend on an
				// open connection.
				String destinationFolder = manager.translateToRealPath(message.getPartProgram().getPath());
				manager.connect();
				
				List<PPMetadata> dirList = manager.listDirectory(destinationFolder);
				// A null or empty listing adds nothing, and the request still succeeds with an
				// empty DevicesMessage.
				if(dirList != null && !dirList.isEmpty()){
					for (PPMetadata elem : dirList) {
						if(elem != null){
							// The entry name is appended directly to the real folder string and
							// then mapped back to a public path.
							String fakePath = manager.translateToFakePath(destinationFolder + elem.getName());
							// Folders get a trailing slash, e.g. "/progs/sub" becomes
							// "/progs/sub/", while paths already ending in "/" are left unchanged.
							fakePath = elem.isFolder() && !fakePath.endsWith("/") ? fakePath+"/" : fakePath;
							PartProgramListData pdata = new PartProgramListData(message.getPartProgram().getRequestId(), 
									devices.get(0), 
									elem.isFolder(), 
									fakePath, 
									elem.getLength());
							toReturn.add(pdata);
						}
					}
				}
			}else{
				return new VariableChangingStatusMessage(false, "requestid " + message.getPartProgram().getRequestId() 
						+ ": no partprogram configured for deviceid " + devices.get(0));
			}
		}catch(IllegalArgumentException e){
			return new VariableChangingStatusMessage(false, "requestid " + message.getPartProgram().getRequestId() 
					+ ": no partprogram configured for deviceid " + devices.get(0));
		}catch (Exception e) {
			// Other exceptions are logged by message only and reported with the generic listing
			// error.
			logger.error(e.getMessage());
			return new VariableChangingStatusMessage(false, "requestId " + message.getPartProgram().getRequestId() 
					+ ": Error in listing that folder");
		}
		
		return new DevicesMessage(message.getPartProgram().getRequestId(), toReturn);
	}
	
	/**
	 * Picks the part program manager from the device's configured manager type,
	 * or from its protocol when no manager is configured.
	 */
	public IPPManager getPartProgramManager(int devId){

		// A configured manager type takes precedence over the protocol. Its type is lower-cased,
		// so "FOCAS" matches "focas", and an unknown type returns null without trying the
		// protocol.
		if(WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager() != null){
			String partProgramManagerType = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager().getType();
			switch(partProgramManagerType.toLowerCase()){
			case "focas":
				return new FocasPPManager(devId);
			case "fanuc":
				return new FanucPPManager(devId);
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
				// For mitsubishidnc, an instance already in the registry is reused; otherwise a
				// new one is built for this device.
				return WebLoggerRegistry.contains(MitsubishidncPPManager.class) ? 
						WebLoggerRegistry.get(MitsubishidncPPManager.class) : new MitsubishidncPPManager(devId);
			case "isac":
				return new IsacPPManager(devId);
			case "opc":
				return new OpcPPManager(devId);
			case "ftp":
				return new FtpPPManager(devId);
			case "sftp":
				return new SftpPPManager(devId);
			}
		}else{
			// Used only when no manager is configured. Here "siemens" and "magazzino" both map to
			// the Siemens manager, and irc5 is reachable only through this branch.
			String protocol = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getProtocol();
			switch(protocol.toLowerCase()){
			case "focas":
				return new FocasPPManager(devId);
			case "fanuc":
				return new FanucPPManager(devId);
			case "heidenhain":
				return new HeidenhainPPManager(devId);
			case "heidenhaindnc":
				return new HeidenhaindncPPManager(devId);
			case "siemens":
			case "magazzino":
				return new SiemensPPManager(devId);
			case "meldas":
				return new MeldasPPManager(devId);
			case "mitsubishidnc":
				return new MitsubishidncPPManager(devId);
			case "opc":
				return new OpcPPManager(devId);
			case "irc5":
				return new Irc5PPManager(devId);
			}
		}
		// Null makes the caller reply that no part program is configured for the device.
		return null;
	}
}
