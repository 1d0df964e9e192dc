/*
 * Polls one PVI device by handing every network call to a PviRequests instance built from that
 * device. init makes sure the local PVI service is running and the connection is open. readData
 * reads either one variable per HTTP call, with a delay after each, or all variables through one
 * cached batch. cleanup empties that cache between cycles, and shutdown disconnects and stops the
 * service.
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

	private static final Logger logger = LoggerFactory.getLogger(PviProtocolController.class);

	/**
	 * Day of month seen at construction or at the last init that found a new day; a change makes
	 * init stop the external server.
	 */
	private int dayOfMonth;

	private PviRequests pviRequestsManager;
	
	/**
	 * The constructor overwrites this from the device config; it picks the read path in readData
	 * and decides whether cleanup clears the batch cache.
	 */
	private boolean useBatch = false;
	
	private String pviServerHost = WebLoggerRegistry.get(WebLoggerConfig.class)
			.getConfig("weblogger.properties").getString("pviServerHost", "127.0.0.1");
	
	public PviProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);

		this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		this.pviRequestsManager = new PviRequests(device);
		this.useBatch = device.getConfig().isUseBatchRead();
	}

	@Override
	public void init() throws ProtocolInitException {
		try {
			// The start below runs only for the loopback host, so for a remote host this stop is
			// not followed by a start here.
			if (this.dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
				this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				PviExternalServer.stopServer();
			}
			// If the pvi service has to be started
			if (this.pviServerHost.equals("127.0.0.1")) {
				startServerIfNotRun();
			}

			// A connect request is sent only when the service reports no open connection, so
			// calling init every cycle does not reconnect each time.
			if(!this.pviRequestsManager.isConnected()) {
				if (!this.pviRequestsManager.sendConnectRequest()) {
					throw new ProtocolInitException("Impossibile connettersi al plc pvi " + this.device.getDescription());				
				}
			}
		} catch (Exception e) {
			// This also catches the ProtocolInitException thrown above, so every failure is logged
			// with its stack trace and rethrown wrapped.
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		// Emptying the batch map is what makes the next makeBatchReadRequest fetch again; without
		// this between cycles, readData would keep returning the first batch's values.
		if(this.useBatch) {
			this.pviRequestsManager.clearBatchMem();
		}
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());

		if (this.useBatch) {
			// If the batch fetch fails, the map stays empty and every value comes back null; cast
			// and parse exceptions in this branch are not caught here and leave readData.
			this.pviRequestsManager.makeBatchReadRequest(variablesToRead);
			for (Variable var : variablesToRead) {
				PviVariable pviVar = (PviVariable) var;
				Object value = this.pviRequestsManager.parseDataFromBatch(pviVar);
				returnData.add(new DeviceData(pviVar.getVariableId(), new Date(), value));
			}
		} else {
			for (Variable var : variablesToRead) {
				PviVariable pviVar = (PviVariable) var;
				try {
					Object value = this.pviRequestsManager.makeReadRequest(pviVar);
					returnData.add(new DeviceData(pviVar.getVariableId(), new Date(), value));
					// The sleep follows every successful read, the last one included, so 3
					// variables at 200 ms add 600 ms to the cycle.
					if (requestDelay > 0) {
						Thread.sleep(requestDelay);
					}
				} catch (InterruptedException e) {
					// interrupted during the delay: stop reading and propagate
					throw e;
				} catch (Exception e) {
					logger.error(e.getMessage());
					// A failing variable gets a null value and the loop goes on, so the result
					// still has one entry per input variable, in input order.
					returnData.add(new DeviceData(pviVar.getVariableId(), new Date(), null));
				}
			}
		}
		return returnData;
	}

	@Override
	public void shutdown() {
		if (this.pviRequestsManager.isConnected()) {
			this.pviRequestsManager.disconnect();
		}
		// The service is stopped even when no connection was open.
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
