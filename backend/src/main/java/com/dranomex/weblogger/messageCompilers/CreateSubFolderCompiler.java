/*
 * Turns a create-subfolder request into a status reply for the caller. getCompiledMessage resolves
 * the target devices either from numeric ids or from aliases. It then checks that the part program
 * carries a path, a directory name and a request id, and asks getPartProgramManager for a
 * protocol-specific manager for the first device. That manager translates the path, connects and
 * creates the directory. Every outcome, including missing configuration and exceptions, comes back
 * as a VariableChangingStatusMessage whose text starts with the request id, so nothing is thrown
 * to the caller.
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

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe per elaborare i messaggi di tipo CreateSubFolder
 */
public class CreateSubFolderCompiler implements IMessageCompiler {

	/**
	 * If the message is neither the numerical nor the string subtype, devices stays null, and
	 * devices.get(0) then fails inside the try, which lands in the generic exception branch.
	 */
	@Override
	public ISendableMessage getCompiledMessage(ReceivableMessage message) {

		List<Integer> devices = null;
		Logger logger = LoggerFactory.getLogger(CreateSubFolderCompiler.class);
		
		if(message instanceof ReceivableMessageNumerical){
			devices = ((ReceivableMessageNumerical) message).getDevId();
		}else if(message instanceof ReceivableMessageString){
			devices = IMessageCompiler.getDevIdsFromAliases(((ReceivableMessageString) message).getDevAliases());
		}
		
		boolean success = false;

		// StringUtils.isEmpty treats both null and "" as missing, so path, requestId and dirname
		// must all be present and non-empty; otherwise the else branch replies, naming a null
		// requestId when there is no part program at all.
		if((message.getPartProgram() != null) && !StringUtils.isEmpty(message.getPartProgram().getPath()) && !StringUtils.isEmpty(message.getPartProgram().getRequestId()) && !StringUtils.isEmpty(message.getPartProgram().getDirname())){

			try{
				// Only the first resolved device is used, even when the message names several.
				IPPManager manager = getPartProgramManager(devices.get(0));
				// A null manager means that neither the configured manager type nor the device
				// protocol matched a known case.
				if(manager==null){
					return new VariableChangingStatusMessage(false, "requestId "+message.getPartProgram().getRequestId() +": "+"no partprogram configured for deviceid "+devices.get(0));                 
				}

				//translate the path to the real one
				String dirPath = manager.translateToRealPath(message.getPartProgram().getPath());

				//translate again the resulting path
				dirPath = manager.translateToRealPath(dirPath);
				//connect with the device
				manager.connect();
				//create directory (without checking if the directory already exist)
				success = manager.createSubDirectory(dirPath, message.getPartProgram().getDirname());  

			}catch(IllegalArgumentException e){

				// Any IllegalArgumentException raised in the try block, whether from the manager
				// lookup, the path translation or the device calls, is reported as a missing
				// part-program configuration.
				return new VariableChangingStatusMessage(false, "requestid "+message.getPartProgram().getRequestId()+": "+"no partprogram configured for deviceid "+devices.get(0));

			}
			catch(Exception e){
				// Other exceptions are logged by their message only, and the reply reports that
				// the folder could not be created.
				logger.error(e.getMessage());
				// The folder in the text is path and dirname joined with no separator, e.g. path
				// "/prog/" and dirname "sub" give "/prog/sub".
				return new VariableChangingStatusMessage(false, "requestId "+message.getPartProgram().getRequestId()+": "+message.getPartProgram().getPath()+message.getPartProgram().getDirname()+" can not create that subfolder");				
			}
			// The result of createSubDirectory alone chooses between the success and failure
			// replies; both name the same path+dirname text.
			if(success)
				return new VariableChangingStatusMessage(true,"requestId "+message.getPartProgram().getRequestId()+": "+"the folder " +  message.getPartProgram().getPath()+message.getPartProgram().getDirname() +" is created correctly");
			else
				return new VariableChangingStatusMessage(false,"requestId "+message.getPartProgram().getRequestId()+": "+message.getPartProgram().getPath()+message.getPartProgram().getDirname()+" can not create that subfolder");

		}else{
			return new VariableChangingStatusMessage(false, "requestId "+(message.getPartProgram() != null ? message.getPartProgram().getRequestId() : null)+": "+"You must specify a valid path, dirname and requestId");
		}
	}
	/**
	 * Inizializza e restituisce il manager del partProgram relativo al protocollo correlato al dispositivo relativo al devId specificato, letto dal xcfg 
	 * @param devId dispositivo relativo al protocollo con cui si vuole gestire il partProgram
	 * @return instanza del manager del partProgram per il dispositivo associato al devId del messaggio
	 */
	public IPPManager getPartProgramManager(int devId) {

		// An explicit part-program manager type in the device configuration takes precedence; the
		// device protocol is consulted only when that element is absent.
		if(WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager()!=null){

			String partProgramManagerType = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager().getType();

			// Matching is case-insensitive; a type not listed here leaves the switch and reaches
			// the final null without trying the protocol switch.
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
				// For mitsubishidnc, a manager already held in the registry is reused, otherwise
				// one is built for this device; every other case creates a new manager per call.
				return WebLoggerRegistry.contains(MitsubishidncPPManager.class) ? WebLoggerRegistry.get(MitsubishidncPPManager.class) : new MitsubishidncPPManager(devId);
				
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
			
			// The protocol switch covers a different set: irc5, siemens and magazzino appear only
			// here, while netfolder, isac, ftp and sftp are reachable only through an explicit
			// manager type.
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

			// Both protocol names lead to the Siemens manager, as does the siemens_micro manager
			// type above.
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
				
			default:
			}
		}
		// Reached for an unknown type or protocol; the callers in this class turn null into a "no
		// partprogram configured" reply.
		return null;
	}
}
