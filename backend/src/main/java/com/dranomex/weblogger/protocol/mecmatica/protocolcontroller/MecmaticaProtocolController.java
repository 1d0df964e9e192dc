/*
 * Polls a Mecmatica CNC over HTTP through one MecmaticaUtils instance. The constructor picks the
 * CNC type from the device's xmod description and reads the machine name. init must run before
 * readData, since it checks that the port is Ethernet and fetches the token that every read URL
 * needs. readData turns each variable into one HTTP read, and cleanup empties the response cache
 * those reads share, so the next cycle fetches fresh values.
 */
package com.dranomex.weblogger.protocol.mecmatica.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.mecmatica.schema.xmod.MecmaticaVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MecmaticaProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(MecmaticaProtocolController.class);
	private MecmaticaUtils utils = null;
	private String m800DestIp = null;
	
	public MecmaticaProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		
		//Recupero la versione del CNC, e' necessario per determinare l'endpoint da contattare
				MecmaticaType type = MecmaticaType.FANUC;
				try {
					// The xmod version string must match an enum constant name exactly, such as
					// M800; any other value or a failed lookup leaves FANUC in place.
					type = MecmaticaType.valueOf(
							WebLoggerRegistry.get(XmodService.class).getDevice(
									WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(device.getDeviceId())
								).getDescription().getVersion()
							);
				}
				catch(Exception e) {
					logger.error("Mecmatica version not recognized: " + e.getMessage());
				}
				
				// The HTTP base URL is fixed here from the device config, so a change of IP or
				// port takes effect only with a new controller.
				utils = new MecmaticaUtils(device.getConfig().getIpAddress(), device.getConfig().getPort(), type, device.getConfig().getUsername(), device.getConfig().getPassword());
				//E' necessario conoscere il nome macchina (non importa in quale formato ad esempio la S1234)
				m800DestIp = device.getConfig().getMachineName();
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			logger.debug("Inizializzazione comunicazione mecmatica device");
			
			
			// This check runs before any network call, so a non-Ethernet port fails without
			// contacting the device.
			if(!(portSettings instanceof EthernetPort)) {
				String error = "Il protocollo mecmatica supporta solo connessioni ethernet (deviceId="+deviceConfig.getConfig().getDeviceId()+", portId="+deviceConfig.getConfig().getPort()+")";
				logger.error(error);
				throw new ProtocolInitException(error);
			}
			
			//effettuo l'handshake
			utils.tokenRequest();
			
		}
		catch(Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		utils.cleanCache();
	}

	@Override
	public void shutdown() {
		logger.debug("Richiesto lo shutdown del protocollo mecmatica");
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());

		// makeReadRequest returns null on any request or parse error, and that null is still
		// stored as a value. Only exceptions here, such as a variable that is not a
		// MecmaticaVariable failing the cast, drop a variable, so the list can be shorter than the
		// input.
		for (Variable variable : variablesToRead)
			try {
				MecmaticaVariable mecmaticaVar = (MecmaticaVariable) variable;
				Object response = utils.makeReadRequest(mecmaticaVar, m800DestIp);
				returnData.add(new DeviceData(mecmaticaVar.getVariableId(), new Date(), response));
			}
			catch(Exception e) {
				logger.error("Error reading variable " + variable.getVariableId());
			}

		// One delay per readData call, not per variable. An interruption is kept on the thread.
		try { Thread.sleep(requestDelay); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		return returnData;
	}

}
