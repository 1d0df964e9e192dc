/*
 * Serves device readings from the in-process DataBuffer instead of talking to hardware. readData
 * looks each requested variable up in the buffer held by WebLoggerRegistry, keyed by a global id
 * built from this device's id and the variable id, and wraps what it finds in a freshly
 * timestamped DeviceData. The lifecycle hooks init, cleanup, shutdown and onWebloggerRestart do
 * nothing, so their calls carry no ordering requirement.
 */
package com.dranomex.weblogger.protocol.dummy.protocolcontroller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementazione FINTA del Protocol Controller
 * 
 *         Viene usato per leggere dal DataBuffer interno
 */
public class DummyProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(DummyProtocolController.class);
	/**
	 * Kept here because readData needs the device id to build each buffer key.
	 */
	private Device device = null;
	
	/**
	 * Costruttore
	 */
	public DummyProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		this.device = device;
	}

	@Override
	public void init() throws ProtocolInitException {
		// NOP
	}

	@Override
	public void cleanup() {
		// NOP
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		
		// Looked up on every call, so whichever buffer is registered at that moment is read.
		DataBuffer buffer = WebLoggerRegistry.get(DataBuffer.class);

		for(Variable var : variablesToRead) {
			Data data = null;
			
			try {
				data = buffer.getData(GlobalIdUtil.createGlobalId(device.getDeviceId(), var.getVariableId()));
			}
			catch(IllegalArgumentException iae) {
				
				// Dato non disponibile: viene restituito un valore nullo
			}
			
			// Exactly one entry is added per variable, in request order, so the result lines up
			// with variablesToRead; an empty request gives an empty list.
			if(data != null)
				returnData.add(new DeviceData(var.getVariableId(), new Date(), data.getValue()));
			else
				returnData.add(new DeviceData(var.getVariableId(), new Date(), null));
		}
		
		return returnData;
	}

	@Override
	public void shutdown() {
		// NOP
	}

	@Override
	public void onWebloggerRestart() {
		// NOP
	}
	
}
