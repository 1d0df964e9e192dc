/*
 * Picks the part-program manager for a device and makes it available to OPC UA method handlers
 * built on this base. It uses the device's configured manager type when there is one, and its
 * protocol otherwise. Either string is lowercased and mapped to a manager instance, or to null
 * when nothing matches.
 */
package com.dranomex.weblogger.opcuagateway;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.partprogrammanager.IPPManager;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPPManager;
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
	 * Device and path handed in by subclasses; the no-argument constructor leaves them at 0 and
	 * null.
	 */
	int deviceid = 0;
	String path = null;



	public OPCGatewayMethodInvocationHandler(int deviceid, String path) {
		super();
		this.deviceid = deviceid;
		this.path = path;
	}


	public OPCGatewayMethodInvocationHandler() {		
		super();
	}


	/**
	 * Looks the device up in the registry's XcfgService on every call and builds a new manager
	 * each time, except in the mitsubishidnc type case; the devId argument is used, not the
	 * deviceid field.
	 */
	public IPPManager getPartProgramManager(int devId) {
		if(WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager()!=null) {
			String partProgramManagerType = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getPartProgramManager().getType();
			switch (partProgramManagerType.toLowerCase()) {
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
				// Reuses the manager already held in the registry when there is one, instead of a
				// per-call instance; that registered instance is returned whatever devId is asked
				// for.
				return WebLoggerRegistry.contains(MitsubishidncPPManager.class)?WebLoggerRegistry.get(MitsubishidncPPManager.class) : new MitsubishidncPPManager(devId);
			case "opc":
				return new OpcPPManager(devId);
			case "ftp":
				return new FtpPPManager(devId);
			}
		} else {
			// Protocol names differ from type names here: siemens and magazzino both map to the
			// Siemens manager and irc5 is accepted, while netfolder and ftp are only reachable
			// through a configured type.
			String protocol = WebLoggerRegistry.get(XcfgService.class).getDevice(devId).getProtocol();
			switch (protocol.toLowerCase()) {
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
		// Null for any type or protocol not listed, so callers have to handle a missing manager.
		return null;

	} 
}
