/*
 * Answers a download request by fetching a part program file from a device's controller and
 * returning its bytes inside a DevicesMessage. The device id list comes from the numeric or alias
 * form of the request, and the request must carry a path and a request id. getPartProgramManager
 * picks the controller-specific manager from the device configuration; that manager then
 * translates the path, connects and downloads. Every failure becomes a negative
 * VariableChangingStatusMessage whose text starts with the request id.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.beans.PartProgramFileContentData;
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
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.mchange.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compiler for the reception of a download of a file given a PP manager from the UI.
 */
public class DownloadCompiler implements IMessageCompiler {

  /**
   * Build the sendable message that contain the file given. 
   */
  @Override
  public ISendableMessage getCompiledMessage(final ReceivableMessage message) {
    List<Integer> devices = null;
    final Logger logger = LoggerFactory.getLogger(DownloadCompiler.class);
    if (message instanceof ReceivableMessageNumerical) {
      devices = ((ReceivableMessageNumerical) message).getDevId();
    } else if (message instanceof ReceivableMessageString) {
      devices = IMessageCompiler.getDevIdsFromAliases(((ReceivableMessageString) message).getDevAliases());
    }
    // Validation comes before any device lookup: a missing part program, an empty path or an empty
    // request id yields a false status, and the text shows null when the part program itself is
    // absent.
    if (message.getPartProgram() == null || StringUtils.isEmpty(message.getPartProgram().getPath())
        || StringUtils.isEmpty(message.getPartProgram().getRequestId())) {
      return new VariableChangingStatusMessage(Boolean.valueOf(false),
          "requestId " + (message.getPartProgram() != null ? message.getPartProgram().getRequestId() : null)
              + ": You must specify a valid path and requestId");
    }
    final DevicesMessage devMessage = new DevicesMessage();
    try {
    	// Only the first device id of the request is used; any further ids are ignored.
    	IPPManager manager = getPartProgramManager(devices.get(0));
      // A null manager means neither the part program manager type nor the protocol matched a
      // known case.
      if (manager == null) {
        return new VariableChangingStatusMessage(Boolean.valueOf(false),
            "requestid " + message.getPartProgram().getRequestId() + ": no partprogram configured for deviceid " 
                + devices.get(0));
      }
      String filePath = manager.translateToRealPath(message.getPartProgram().getPath());
      filePath = manager.translateToRealPath(filePath);
      // The connection is opened after the path is resolved and before the download, which hands
      // the file back as a local File.
      manager.connect();
  		File partProgramFile = manager.downloadFileFromCN(filePath);
     List<VariableBean> toReturn = new ArrayList<VariableBean>();
     // The reply bean carries the request id, the device id, the file name and the whole file
     // content read into a byte array.
     final PartProgramFileContentData contentData =
         new PartProgramFileContentData(message.getPartProgram().getRequestId(), devices.get(0),
             partProgramFile.getName(), FileUtils.getBytes(partProgramFile));
     toReturn.add(contentData);
     devMessage.setDevices(toReturn);
    } catch (IllegalArgumentException e) {
      return new VariableChangingStatusMessage(Boolean.valueOf(false),
          "requestid " + message.getPartProgram().getRequestId() + ": no partprogram configured for deviceid " 
            + devices.get(0));
    } catch (Exception e) {
      logger.error(e.getMessage());
      return new VariableChangingStatusMessage(Boolean.valueOf(false),
          "requestId " + message.getPartProgram().getRequestId() + ": The file can't be downloaded");
    }
    return devMessage;
  }

  /**
   * Chooses the manager class for a device: if the device has a part program manager entry, its
   * type decides, otherwise the device protocol does. Both are compared in lower case, so FOCAS
   * and focas match alike. The two tables differ: netfolder, isac, ftp, sftp and siemens_micro
   * exist only as manager types, while siemens, magazzino and irc5 exist only as protocols, with
   * siemens and magazzino both mapping to SiemensPPManager.
   */
  public IPPManager getPartProgramManager(final int devId) {
  	if(WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager() != null) {
  		String partProgramManagerType = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager().getType();
  		switch(partProgramManagerType.toLowerCase()) {
  		  case "focas" : return new FocasPPManager(devId);
  		  case "fanuc" : return new FanucPPManager(devId);
  		  case "heidenhain" : return new HeidenhainPPManager(devId);
  		  case "heidenhaindnc" : return new HeidenhaindncPPManager(devId);
  		  case "siemens_micro" : return new SiemensPPManager(devId);
  		  case "meldas" : return new MeldasPPManager(devId);
  		  case "netfolder" : return new NetFolderPPManager(devId);
  		  // For this type an instance already held in the registry is reused, and a new manager is
  		  // built only when none is registered; the protocol branch below always builds a new one.
  		  case "mitsubishidnc" : return WebLoggerRegistry.contains(MitsubishidncPPManager.class) ? WebLoggerRegistry.get(MitsubishidncPPManager.class) : new MitsubishidncPPManager(devId);
  		  case "isac" : return new IsacPPManager(devId);
  		  case "opc" : return new OpcPPManager(devId);
  		  case "ftp" : return new FtpPPManager(devId);
  		  case "sftp" : return new SftpPPManager(devId);
  		}
  	} else {
  		String protocol = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getProtocol();
  	  switch(protocol.toLowerCase()) {
    	  case "focas" : return new FocasPPManager(devId);
    	  case "fanuc" : return new FanucPPManager(devId);
    	  case "heidenhain" : return new HeidenhainPPManager(devId);
    	  case "heidenhaindnc" : return new HeidenhaindncPPManager(devId);
    	  case "siemens" : 
    	  case "magazzino" : return new SiemensPPManager(devId);
    	  case "meldas" : return new MeldasPPManager(devId);
    	  case "mitsubishidnc" : return new MitsubishidncPPManager(devId);
        case "opc" : return new OpcPPManager(devId);
    	  case "irc5" : return new Irc5PPManager(devId); 
  	  }
  	}
  	// Reached when the type or protocol matches no case, which the caller reports as no part
  	// program configured.
  	return null;
  }
}
