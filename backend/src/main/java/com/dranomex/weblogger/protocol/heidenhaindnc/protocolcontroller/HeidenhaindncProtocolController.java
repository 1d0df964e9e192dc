package com.dranomex.weblogger.protocol.heidenhaindnc.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.heidenhaindnc.schema.xmod.HeidenhaindncVariable;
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

public class HeidenhaindncProtocolController extends ProtocolController{
	
	private static final Logger logger = LoggerFactory.getLogger(HeidenhaindncProtocolController.class);
	
	/**
	 * Day of month at construction or at the last detected change; a change from 31 to 1 counts as
	 * a new day.
	 */
	private int dayOfMonth;
	private HeidenhaindncRequests heidenhaindncRequestsManager;
	private String heidenhaindncServerHost = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("heidenhaindncServerHost", "127.0.0.1"); 
	/**
	 * Starts false, so cleanup keeps the connection until a read batch fails completely.
	 */
	private boolean allVariablesInError = false; 
	
	public HeidenhaindncProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		heidenhaindncRequestsManager = new HeidenhaindncRequests(device);
	}

	/**
	 * Tentativo di connessione al servizio Heidenhain: al cambio di giorno il servizio
	 * viene fermato; se l'host configurato è 127.0.0.1 il servizio viene avviato
	 * se non già attivo; infine, se non connesso, viene inviata la richiesta di connessione
	 */
	@Override
	public void init() throws ProtocolInitException {
		try {
			
			// Only the day number is compared; stopping here lets the check below launch a fresh
			// process once the old one has gone.
			if(dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
				dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				HeidenhainExternalServer.stopServer();
			}
			
			if(heidenhaindncServerHost.equals("127.0.0.1")) {
				this.startServerIfNotRun();
			}

			// A failed connect becomes a ProtocolInitException, which the catch below logs and
			// wraps in another ProtocolInitException.
			if(!heidenhaindncRequestsManager.isConnected()) {
				if(!heidenhaindncRequestsManager.sendConnectRequest()) {
					throw new ProtocolInitException("Impossibile connettersi al controllo numerico heidenhaindnc " + deviceConfig.getDescription());
				}
			}
			
		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		// Disconnecting after a fully failed batch makes the next init reconnect.
		if(allVariablesInError && heidenhaindncRequestsManager.isConnected()) {
			heidenhaindncRequestsManager.disconnect();
		}
	}

	/**
	 * Lista di dati letti dai controlli
	 * @param variablesToRead variabili da leggere
	 * @throws IOException 
	 * @throws InterruptedException 
	 */
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<>(variablesToRead.size());
		try {
			for (Variable var : variablesToRead) {
				// A non-Heidenhaindnc variable throws ClassCastException outside the inner try, so
				// the outer catch ends the loop and keeps the results gathered so far.
				HeidenhaindncVariable heidenhaindncVar = (HeidenhaindncVariable) var;
				try {
					Object value = heidenhaindncRequestsManager.makeReadRequest(heidenhaindncVar);
					returnData.add(new DeviceData(heidenhaindncVar.getVariableId(), new Date(), value));
					if(requestDelay > 0) {
						Thread.sleep(requestDelay);
					}
				} catch (InterruptedException e) { //ignorata
				} catch (Exception e) {
					logger.error(e.getMessage());
					returnData.add(new DeviceData(heidenhaindncVar.getVariableId(), new Date(), null));
				}
			}
		} catch(Exception e) {
			logger.error(e.getMessage());
		}
		
		
		// The flag ends true only for a non-empty list with every value null; values null then 5
		// give false, and an empty list leaves the previous flag unchanged.
		for (DeviceData dt : returnData) {
			allVariablesInError = true; 
			if(dt.getValue() != null) {
				allVariablesInError = false; 
				break;
			}			
		}
		return returnData;
	}

	@Override
	public void shutdown() {
		if(heidenhaindncRequestsManager.isConnected()) {
			heidenhaindncRequestsManager.disconnect();
		}
		// Called whatever host is configured; taskkill acts on the local machine only.
		HeidenhainExternalServer.stopServer();
	}
	
	@Override
	public void onWebloggerRestart() {
		this.shutdown();
	}
	
	/**
	 * Matches by process name only, so any process with that image name counts as running.
	 */
	private void startServerIfNotRun() {
		if(!HeidenhainExternalServer.isAlive()) {
			logger.info("Avvio il Heidenhaindnc Service");
			HeidenhainExternalServer.startServer();
		}
	}

}
