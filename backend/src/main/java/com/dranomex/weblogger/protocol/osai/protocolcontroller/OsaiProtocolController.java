/*
 * Controller for the OSAI device protocol, used by the poller through ProtocolController. init
 * branches on port type: serial ports need no setup, Ethernet ports fetch and parse the device's
 * WSDL, and any other port type fails initialisation. readData walks the requested variables,
 * pausing requestDelay milliseconds before each one.
 */
package com.dranomex.weblogger.protocol.osai.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.osai.schema.xmod.OsaiVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.SerialPort;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.ibm.wsdl.xml.WSDLReaderImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.wsdl.Definition;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsaiProtocolController extends ProtocolController {
	
	private static final Logger logger = LoggerFactory.getLogger(OsaiProtocolController.class);
	
	public OsaiProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
	}
	
	@Override
	public void init() throws ProtocolInitException {
		logger.debug("Inizializzazione comunicazione openprotocol");
		// Every exception here, including the ProtocolInitException thrown below for unsupported
		// ports, reaches the outer catch, has its stack trace logged and is rethrown wrapped in a
		// new ProtocolInitException.
		try {		
			if (this.portSettings instanceof SerialPort) {
				// Nessuna inizializzazione per le porte seriali
			}
			else if (this.portSettings instanceof EthernetPort) {
				// The WSDL is always requested over plain HTTP on port 8080 of the configured IP
				// address, with the ?wsdl query.
				String url = "http://" + this.deviceConfig.getConfig().getIpAddress() + ":8080/?wsdl";
				
				WSDLReader WSDlReader=new WSDLReaderImpl();
				
				// Read the wsdl from the url
				Definition def=WSDlReader.readWSDL(url);

				// List the messages for the wsdl
				def.getMessages();

				def.getPortType(new QName(""));
			}
			else {
				String errorMessage = "Il protocollo openprotocol supporta solo connessioni seriali o ethernet (deviceId=" + this.deviceConfig.getConfig().getDeviceId() + ", portId=" + this.deviceConfig.getConfig().getPort() + ")"; 
				logger.error(errorMessage);
				throw new ProtocolInitException(errorMessage);
			}	
		} catch (final Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {

	}
	
	@Override
	public void shutdown() {

	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>( variablesToRead.size() );
		logger.debug("Lettura in corso dal device openprotocol con id {}",deviceConfig.getDeviceId());
		for(Variable variable : variablesToRead) {
			// The cast sits outside the try, so a variable that is not an OsaiVariable throws
			// ClassCastException straight out of readData.
			OsaiVariable openVar = (OsaiVariable)variable;
			try {
				// An interrupt during this sleep is caught and logged below, so the loop carries
				// on and InterruptedException is not propagated to the caller.
				if(this.requestDelay > 0) Thread.sleep(this.requestDelay);
			} catch (final Exception e) {
				logger.error("Eccezione imprevista: ", e);
			}
		}
		return returnData;
	}
	
}
