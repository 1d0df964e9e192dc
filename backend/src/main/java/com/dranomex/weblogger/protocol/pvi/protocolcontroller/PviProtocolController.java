/*
 * Reads PLC variables through a PviRequests connection backed by the PviService helper. Once per
 * calendar day, init stops the service. When the configured host is local, init starts the service
 * if it is not running, then connects if needed. readData either issues one batch request and
 * parses each variable from it, or requests the variables one by one with a delay. cleanup clears
 * batch memory, and shutdown disconnects and stops the service.
 */
package com.dranomex.weblogger.protocol.pvi.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.pvi.schema.xmod.PviVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PviProtocolController extends ProtocolController {

	private final static Logger logger = LoggerFactory.getLogger(PviProtocolController.class);

	/**
	 * Day number of the last daily stop; it is first set to the day the controller was built.
	 */
	private int dayOfMonth;
	private PviRequests pviRequestsManager;
	private boolean useBatch = false;
	private String pviServerHost = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("pviServerHost", "127.0.0.1");

	public PviProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		this.pviRequestsManager = new PviRequests(device);
		this.useBatch = device.getConfig().isUseBatchRead();
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			// Only the day number is compared. A controller built on the 14th stops the service at
			// its first init on the 15th and records 15.
			if (this.dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
				this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				PviExternalServer.stopServer(); // Una volta al giorno arresta il PviService
			}
			if (this.pviServerHost.equals("127.0.0.1")) {
				startServerIfNotRun();
			}
			if (!this.pviRequestsManager.isConnected()) {
				// A failed connect is raised here and rewrapped by the catch below.
				if (!this.pviRequestsManager.sendConnectRequest()) {
					throw new ProtocolInitException("Impossibile connettersi al plc pvi " + this.deviceConfig.getDescription());
				}
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		// Batch memory is used only in batch mode.
		if (useBatch) pviRequestsManager.clearBatchMem();
	}

	
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		// Both branches add one entry per variable, in the order of variablesToRead.
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());
		 if (useBatch) {
			 // One request fetches every variable; exceptions thrown here or while parsing are not
			 // caught in this method and abort the whole read.
			 pviRequestsManager.makeBatchReadRequest(variablesToRead);
			 for (Variable var : variablesToRead) {
				 PviVariable pviVar = (PviVariable) var;
				 Object value = pviRequestsManager.parseDataFromBatch(pviVar);
				 returnData.add(new DeviceData(pviVar.getVariableId(), new Date(), value));
			 }
		 }
		 else {
			 for (Variable var : variablesToRead) {
				 PviVariable pviVar = (PviVariable) var;
				 try {
					 Object value = this.pviRequestsManager.makeReadRequest(pviVar);
					 returnData.add(new DeviceData(pviVar.getVariableId(), new Date(), value));
					 // The delay follows each successful read only; a failed read skips it.
					 if (requestDelay > 0) Thread.sleep(requestDelay);
				 } catch (InterruptedException e) {
					 // interrupted during the delay: stop reading and propagate
					 throw e;
				 }catch (Exception e) {
					 logger.error(e.getMessage());
					 // A failed variable gets a null value, so the rest of the list is still read.
					 returnData.add(new DeviceData(pviVar.getVariableId(), new Date(), null));
				 }
			 }
		 }
		 return returnData;
	}

	@Override
	public void shutdown() {
		if (this.pviRequestsManager.isConnected()) this.pviRequestsManager.disconnect();
		// The local service process is killed even when the configured host is not 127.0.0.1.
		PviExternalServer.stopServer();
	}
	
	@Override
	public void onWebloggerRestart() {
		shutdown();
	}
	
	private void startServerIfNotRun() {
		if (!PviExternalServer.isAlive()) {
			logger.info("Avvio il Pvi Service");
			PviExternalServer.startServer();
		}
	}
}
