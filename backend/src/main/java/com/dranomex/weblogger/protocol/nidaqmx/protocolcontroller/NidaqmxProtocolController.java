package com.dranomex.weblogger.protocol.nidaqmx.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.nidaqmx.schema.xmod.NidaqmxVariable;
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

/**
 * Nidaqmx protocol controller
 */
public class NidaqmxProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(NidaqmxProtocolController.class);
	
	/**
	 * The day of the month at the last check, used to restart the service once a day.
	 */
	private int dayOfMonth;
	
	private NidaqmxRequests nidaqmxRequestsManager;
	
	private String nidaqmxServerHost; 
	
	/**
	 * NidaqmxProtocolController constructor.
	 * @param portSettings - information about the serial port used to communicate with the device.
	 * @param device - information about the device address and the variables to read.
	 * @param requestDelay - the delay between two subsequent requests.
	 */
	public NidaqmxProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		this.nidaqmxServerHost = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("nidaqmxServerHost", "127.0.0.1");
		this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		this.nidaqmxRequestsManager = new NidaqmxRequests(device);
	}
	
	/**
	 * init method.
	 * This methods sets up all the needed classes to get data from the device.
	 * @throws ProtocolInitException if the needed parameters are not correct.
	 */
	@Override
	public void init() throws ProtocolInitException {
		try {
			
			// Only the day of the month is compared, so the restart happens at the first init
			// after the date changes.
			if(this.dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
				//Ogni giorno riavviamo il servizio
				this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				NidaqmxExternalServer.stopServer();
			}
			
			// For any other host the service is not started from here.
			if(this.nidaqmxServerHost.equals("127.0.0.1")) {
				//Avviamo il servizio se non è già in running
				startServerIfNotRun();
			}
			
			// Connessione al server esterno nidaqmx
			if(!this.nidaqmxRequestsManager.isConnected()) {
				// A failed connect is thrown, then caught below and wrapped in a second
				// ProtocolInitException.
				if(!this.nidaqmxRequestsManager.sendConnectRequest()) {
					throw new ProtocolInitException("Impossibile connettersi al controllo numerico nidaqmx " + deviceConfig.getDescription());
				}
			}
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}
	
	/**
	 * cleanup method.
	 */
	@Override
	public void cleanup() {
	}

	/**
	 * shutdown method.
	 */
	@Override
	public void shutdown() {
		if(this.nidaqmxRequestsManager.isConnected()) {
			this.nidaqmxRequestsManager.disconnect();
		}
		
		// This runs even when the host is remote; taskkill acts on the local machine.
		NidaqmxExternalServer.stopServer();
	}

	/**
	 * onWebloggerRestart method.
	 */
	@Override
	public void onWebloggerRestart() {
		shutdown();
	}
	
	/**
	 * This method reads a group of variables from the device.
	 * @param variablesToRead - information about the variables to read.
	 * @throws IOException if there are problems communicating with the device.
	 * @throws InterruptedException if there are problems communicating with the device.
	 */
	@Override
	public List<DeviceData> readData(final List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());
		try {
			for (Variable variable : variablesToRead) {
				NidaqmxVariable var = (NidaqmxVariable) variable;
				
				try {
					Object value = nidaqmxRequestsManager.makeReadRequest(var);
					returnData.add(new DeviceData(var.getVariableId(), new Date(), value));
					// The value is added before the sleep, so an interrupt during the sleep still
					// keeps it. The interrupt is swallowed and the loop goes on.
					if(requestDelay > 0)
						Thread.sleep(requestDelay);
				} catch (InterruptedException e) {
					// interruption is ignored, the next variable is read
				} catch (Exception e) {
					logger.error(e.getMessage());
					returnData.add(new DeviceData(var.getVariableId(), new Date(), null));
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		return returnData;
	}
	
	/**
	 * Start nidaqmx Server if isn't run
	 */
	private void startServerIfNotRun() {
		if(!NidaqmxExternalServer.isAlive()) {
			logger.info("Avvio il Nidaqmx Service");
			NidaqmxExternalServer.startServer();
		}
	}
}
