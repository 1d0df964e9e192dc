/*
 * Polls an IRC5 controller for the poller framework and returns one timestamped value per
 * requested variable. The constructor records the current day and builds the request helper; init
 * must run before readData. On a day change, init stops the external service, starts it locally
 * when the host is loopback, and connects if the helper is not already connected. For each
 * variable, readData chooses between cache lookups of a signal name or value and a direct read
 * request, then pauses before the next. cleanup clears the helper's cache, and shutdown
 * disconnects and stops the external server.
 */
package com.dranomex.weblogger.protocol.irc5.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.irc5.schema.xmod.Irc5Variable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Irc5ProtocolController extends ProtocolController {

	private final static Logger logger = LoggerFactory.getLogger(Irc5ProtocolController.class);

	private Irc5Requests irc5RequestsManager;

	/**
	 * Day of month seen at construction or at the last day change; init compares it with today to
	 * detect that the date has rolled over.
	 */
	private int dayOfMonth;

	/**
	 * Read from weblogger.properties, defaulting to loopback; only that exact value makes init
	 * start the external server on this machine.
	 */
	private String irc5ServerHost =  WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("irc5ServerHost", "127.0.0.1");

	public Irc5ProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);

		this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		irc5RequestsManager = new Irc5Requests(device);
	}

	@Override
	public void init() throws ProtocolInitException {

		try {
			//Al cambio di giorno fermiamo il servizio esterno
			if(dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
				this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				Irc5ExternalServer.stopServer();
			}

			if(irc5ServerHost.equals("127.0.0.1")) {
				startServerIfNotRun();
			}

			//Controllo se è connesso
			if (!irc5RequestsManager.isConnected()) {
				if (!irc5RequestsManager.sendConnectRequest()) {
					// The catch below wraps this exception again, so the one thrown to the caller
					// carries it as its cause.
					throw new ProtocolInitException("Impossibile connettersi al controllo numerico irc " + this.deviceConfig.getDescription());
				}
			}
		} catch(Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() {
		irc5RequestsManager.clearCache();
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		// Array da riempire e da restituire
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());

		try {
			for(Variable var : variablesToRead) {

				Irc5Variable irc5Var = (Irc5Variable)var;

				// Only when both params are set does param4 choose a cache lookup: "NAME" or
				// "VALUE", ignoring case. Any other param4 falls back to a direct read.
				if(!StringUtils.isEmpty(irc5Var.getParam3()) && !StringUtils.isEmpty(irc5Var.getParam4())) {

					try {
						if(irc5Var.getParam4().equalsIgnoreCase("NAME")) {
							returnData.add(new DeviceData(irc5Var.getVariableId(), new Date(), irc5RequestsManager.retrieveSignalNameFromCache(irc5Var)));
						} else if(irc5Var.getParam4().equalsIgnoreCase("VALUE")) {
							returnData.add(new DeviceData(irc5Var.getVariableId(), new Date(), irc5RequestsManager.retrieveSignalValueFromCache(irc5Var)));
						} else {
							Object value = irc5RequestsManager.makeReadRequest(irc5Var);
							returnData.add(new DeviceData(irc5Var.getVariableId(), new Date(), value));
						}
					} catch (Exception e) {
						// A failure still adds an entry with a null value, so the variable keeps
						// its place in the results; unlike the direct-read branch, nothing is
						// logged.
						returnData.add(new DeviceData(irc5Var.getVariableId(), new Date(), null));
					}
				} else {
					try {
						Object value = irc5RequestsManager.makeReadRequest(irc5Var);
						returnData.add(new DeviceData(irc5Var.getVariableId(), new Date(), value));
					} catch (Exception e) {
						logger.error(e.getMessage());
						returnData.add(new DeviceData(irc5Var.getVariableId(), new Date(), null));
					}
				}

				// The delay follows every variable, the last one included.
				if(requestDelay > 0){
					Thread.sleep(requestDelay);
				}
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
		}

		//ritorno i dati
		return returnData;
	}

	@Override
	public void shutdown() {
		if (irc5RequestsManager.isConnected()) {
			irc5RequestsManager.disconnect();
		}

		// Runs whatever the configured host, even when init never started the server.
		Irc5ExternalServer.stopServer();
	}

	@Override
	public void onWebloggerRestart() {
		shutdown();
	}

	private void startServerIfNotRun() {
		if (!Irc5ExternalServer.isAlive()) {
			// Avviamo l'eseguibile esterno
			logger.info("Avvio il Irc5 Service");
			Irc5ExternalServer.startServer();
		}
	}
}
