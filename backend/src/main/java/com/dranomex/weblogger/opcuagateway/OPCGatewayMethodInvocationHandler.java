/*
 * Base class for the OPC UA part-program method handlers. It stores the device id and path each
 * handler is bound to and picks the part-program manager implementation for that device. The
 * choice is made on every call from the device configuration in XcfgService: an explicitly
 * configured part-program manager type wins, otherwise the device protocol decides. Subclasses
 * call getPartProgramManager at the start of invoke and treat a null result as failure.
 */
package com.dranomex.weblogger.opcuagateway;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager;
import com.dranomex.weblogger.protocol.file.protocolcontroller.SftpPPManager;
import com.dranomex.weblogger.protocol.focas.protocolcontroller.FocasPPManager;
import com.dranomex.weblogger.protocol.heidenhain.request.HeidenhainPPManager;
import com.dranomex.weblogger.protocol.heidenhaindnc.protocolcontroller.HeidenhaindncPPManager;
import com.dranomex.weblogger.protocol.irc5.protocolcontroller.Irc5PPManager;
import com.dranomex.weblogger.protocol.meldas.protocolcontroller.MeldasPPManager;
import com.dranomex.weblogger.protocol.mitsubishidnc.protocolcontroller.MitsubishidncPPManager;
import com.dranomex.weblogger.protocol.opc.protocolcontroller.OpcPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.FtpPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.NetFolderPPManager;
import com.dranomex.weblogger.protocol.siemens.requests.SiemensPPManager;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import org.eclipse.milo.opcua.sdk.server.api.methods.MethodInvocationHandler;

public abstract class OPCGatewayMethodInvocationHandler implements MethodInvocationHandler {
	/**
	 * The device whose manager is built; it is package-private so subclasses read it directly in
	 * invoke.
	 */
	int deviceid=0;
	/**
	 * The client-facing path the handler is bound to. The list handler lists this folder, while
	 * the other handlers take paths from the request instead.
	 */
	String path=null;

	public OPCGatewayMethodInvocationHandler(int deviceid,String path) {
		this.deviceid=deviceid;
		this.path=path;
	}
	
	/**
	 * Leaves deviceid at 0 and path null.
	 */
	public OPCGatewayMethodInvocationHandler() {
		
	}
	
	/**
	 * Apart from the registry case below, each call builds a new manager instance, so no manager
	 * is shared between invocations.
	 */
	public IPPManager getPartProgramManager(int deviceId) {
		// The device configuration is fetched from the registry again on every access.
		if(WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getPartProgramManager()!=null) {
			String partProgramManagerType = WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getPartProgramManager().getType();
			// Type matching is case-insensitive, so "FOCAS" and "Focas" both select
			// FocasPPManager; unknown types fall through to the null return.
			switch (partProgramManagerType.toLowerCase()) {
			case "focas":
				return new FocasPPManager(deviceId);
			case "fanuc":
				return new FanucPPManager(deviceId);
			case "heidenhain":
				return new HeidenhainPPManager(deviceId);
			case "heidenhaindnc":
				return new HeidenhaindncPPManager(deviceId);
			case "siemens_micro":
				return new SiemensPPManager(deviceId);
			case "meldas":
				return new MeldasPPManager(deviceId);
			case "netfolder":
				return new NetFolderPPManager(deviceId);
			case "mitsubishidnc":
				// A MitsubishidncPPManager already in the registry is reused; otherwise a new one
				// is created for this device.
				return WebLoggerRegistry.contains(MitsubishidncPPManager.class) 
						? WebLoggerRegistry.get(MitsubishidncPPManager.class) : new MitsubishidncPPManager(deviceId);
			case "opc":
				return new OpcPPManager(deviceId);
			case "ftp":
				return new FtpPPManager(deviceId);
			case "sftp":
				return new SftpPPManager(deviceId);
			default:
				break;
			}

		}else {
			// This branch applies when no manager type is configured, and the protocol name picks
			// the manager. Both "siemens" and "magazzino" map to SiemensPPManager, and "irc5" is
			// available only here. "netfolder", "ftp" and "sftp" are reachable only through a
			// configured type.
			String protocol = WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getProtocol();
			switch (protocol.toLowerCase()) {
			case "focas":
				return new FocasPPManager(deviceId);
			case "fanuc":
				return new FanucPPManager(deviceId);
			case "heidenhain":
				return new HeidenhainPPManager(deviceId);
			case "heidenhaindnc":
				return new HeidenhaindncPPManager(deviceId);
			case "siemens":
				return new SiemensPPManager(deviceId);
			case "magazzino":
				return new SiemensPPManager(deviceId);
			case "meldas":
				return new MeldasPPManager(deviceId);
			case "mitsubishidnc":
				return new MitsubishidncPPManager(deviceId);
			case "opc":
				return new OpcPPManager(deviceId);
			case "irc5":
				return new Irc5PPManager(deviceId);
			default:
				break;
			}
		}

		// Null signals an unsupported type or protocol, and callers turn it into a failure status.
		return null;
	}
	

}
