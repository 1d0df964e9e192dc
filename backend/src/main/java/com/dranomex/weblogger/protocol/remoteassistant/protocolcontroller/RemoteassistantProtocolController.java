/*
 * Supplies fixed readings for each requested variable without contacting any device: every read
 * returns true, zero or an empty string, depending on the variable's declared return type. The
 * lifecycle hooks hold no state, so init, cleanup and shutdown do nothing, and a restart only
 * calls shutdown.
 */
package com.dranomex.weblogger.protocol.remoteassistant.protocolcontroller;

import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.remoteassistant.schema.xmod.RemoteassistantVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteassistantProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(RemoteassistantProtocolController.class);
	
	public RemoteassistantProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
	}

	@Override
	public void init() throws ProtocolInitException {
	}

	@Override
	public void cleanup() {
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>();
		
		for (Variable variable : variablesToRead) {
			// Every variable passed in must be a RemoteassistantVariable; any other subtype throws
			// ClassCastException and aborts the whole read.
			RemoteassistantVariable var = (RemoteassistantVariable) variable;
			
			// All readings share one timestamp per variable, taken just before its value is built.
			Date date = new Date();
			// Only the three listed return types add an entry, so a variable of any other type is
			// left out of the returned list.
			switch (var.getReturnDataType()) {
				case BOOLEAN:
					returnData.add(new DeviceData(var.getVariableId(), date, true));
					break;
				case NUMERIC:
					returnData.add(new DeviceData(var.getVariableId(), date, new BigDecimal(0)));
					break;
				case STRING:
					returnData.add(new DeviceData(var.getVariableId(), date, new String()));
					break;
			};
		}

		return returnData;
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void onWebloggerRestart() {
		shutdown();
	}

}
