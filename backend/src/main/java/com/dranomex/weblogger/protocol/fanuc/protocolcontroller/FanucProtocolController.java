package com.dranomex.weblogger.protocol.fanuc.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.fanuc.request.FanucPartManager;
import com.dranomex.weblogger.protocol.fanuc.request.FanucRequests;
import com.dranomex.weblogger.protocol.fanuc.schema.xmod.FanucVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.util.FanucUtils;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FanucProtocolController extends ProtocolController {

	private final Logger logger = LoggerFactory.getLogger(FanucProtocolController.class);
	/**
	 * Substrings looked for in each read response; a response containing any of them gives that
	 * variable a DeviceData with a null value.
	 */
	private static final String ERR_MESSAGE = "ReturnError:";
	private static final String INPUT_MESSAGE = "InputError";
	private static final String EXCEPTION_MESSAGE = "EXCEPTION";
	/**
	 * Highest path to poll, with -1 meaning not yet computed; readData fixes it from the first
	 * list it gets that has a path above -1, so a later variable on a higher path is never polled.
	 */
	private short maxPaths = -1;
	private String ip;
	private Integer port;
	private FanucPartManager fanucManager = null;
	

	public FanucProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		try {
			ip = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("fanucCommunicatorSocketAddr", "127.0.0.1");
			port = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getInt("fanucCommunicatorSocketPort", 5555);
			fanucManager = new FanucPartManager(ip, port, 2000);

			if(!FanucUtils.isServerAlreadyPresent()) {
				logger.info("Avvio FanucCommunicator");
				FanucUtils.startFanucCommunicatorServer(device);
			}
		} catch (Exception e) {
			// Failures are only logged, so construction never throws; if the configuration lookup
			// fails, fanucManager stays null until init assigns it.
			logger.error(e.getMessage());
		}
	}

	@Override
	public void init() throws ProtocolInitException {

		try {
			logger.debug("Inizializzazione comunicazione fanuc");

			if (!(portSettings instanceof EthernetPort)) {
				String error = "Il protocollo Fanuc/Focas supporta solo connessioni ethernet (deviceId="+deviceConfig.getConfig().getDeviceId()+", portId="+deviceConfig.getConfig().getPort()+")";
				logger.error(error);
				throw new ProtocolInitException(error);
			}

			// Runs before the connection test, which therefore uses whichever manager this step
			// leaves in fanucManager.
			this.startServerIfNotRun();

			Paths.get("");

			// The connection is opened only as a check; the finally block closes it whether the
			// check passed or not.
			if(!fanucManager.isConnected())
				fanucManager.connect();

		} catch (Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}finally {
			try {
				fanucManager.disconnect();
			}catch(Exception e) {
				// Being thrown from finally, this replaces any exception raised in the try block.
				throw new ProtocolInitException(e);
			}
		}
	}

	/**
	 * Avvia il server FanucCommunicator se non è già presente.
	 */
	private void startServerIfNotRun() {
		// Reuses the registered manager when the lookup succeeds; if it throws, a new one is built
		// from ip and port and registered under its class name.
		try {
			fanucManager =  WebLoggerRegistry.get(FanucPartManager.class);
		}
		catch (Exception e) {
			fanucManager = new FanucPartManager(ip, port, 2000);
			WebLoggerRegistry.register(FanucPartManager.class.getName(), fanucManager);
		}
			
		if(!FanucUtils.isServerAlreadyPresent()) {
			logger.info("Avvio FanucCommunicator");
			FanucUtils.startFanucCommunicatorServer(deviceConfig);
		}
	}

	@Override
	public void cleanup() {
		//NOP
	}

	@Override
	public void shutdown() {
		super.shutdown();
		// An IOException from disconnect is ignored, so the communicator server is still killed.
		try {
			fanucManager.disconnect();
		} catch (IOException e) {
			
		}
		FanucUtils.killFanucCommunicatorServer();
	}
	
	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		int deviceId = deviceConfig.getConfig().getDeviceId();
		logger.debug("Lettura in corso dal device fanuc con id {}", deviceId);
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());

		// Example: variables on paths 1, 3 and 2 give maxPaths 3.
		if(maxPaths == -1) {
			for (Variable variable : variablesToRead) {
				FanucVariable fanucVariable = (FanucVariable) variable;
				if(maxPaths < fanucVariable.getPath()) {
					maxPaths = fanucVariable.getPath(); 
				}
			}
		}

		// Variables whose path is below 1 or above maxPaths are never read and get no DeviceData.
		for (short path = maxPaths; path >= 1; path--) {
			try {
				String pathResult = fanucManager.sendCallToFanuc(ip, port, FanucRequests.setPathRequest(path));
				// An empty response or "0" means the path was selected; any other response skips
				// that path's variables without adding entries.
				if (StringUtils.isEmpty(pathResult) || pathResult.equals("0")) {
					for (Variable variable : variablesToRead) {
						try {
							FanucVariable fanucVariable = (FanucVariable) variable;
							String result = null;

							// Every variable is visited on each selected path, but only matching
							// ones are sent, while the sleep below runs for each visit: 3 paths
							// and 10 variables wait 30 times requestDelay.
							if (fanucVariable.getPath() == path) {
								result = fanucManager.sendCallToFanuc(ip, port, FanucRequests.getCompiledRequest(fanucVariable));
								// Markers are tested in this order, so a response containing both
								// EXCEPTION and ReturnError: is logged as a server exception.
								if(!StringUtils.isEmpty(result) && result.contains(EXCEPTION_MESSAGE)) {
									logger.error("Eccezione generata dal server durante la lettura della funzione "+ fanucVariable.getFunction() +" per la variabile " + fanucVariable.getVariableId());
									returnData.add(new DeviceData(variable.getVariableId(), new Date(), null));
								}else if(!StringUtils.isEmpty(result) && result.contains(INPUT_MESSAGE)){
									logger.error("Errore per i parametri di input durante l'invocazione della funzione " + fanucVariable.getFunction() +" per la variabile " + fanucVariable.getVariableId());
									returnData.add(new DeviceData(variable.getVariableId(), new Date(), null));
								}else if(!StringUtils.isEmpty(result) && result.contains(ERR_MESSAGE)) {
									logger.error("Errore di lettura della funzione "+ fanucVariable.getFunction() +" per la variabile " + fanucVariable.getVariableId());
									returnData.add(new DeviceData(variable.getVariableId(), new Date(), null));
								}else {
									returnData.add(FanucRequests.parseResponse(fanucVariable, result));
								}
							}
							Thread.sleep((long) requestDelay);
						} catch (InterruptedException e) {
							// Interruption aborts the whole read; any other failure is logged and
							// leaves this variable without an entry.
							logger.error(e.getMessage());
							throw e;
						} catch(Exception e) {
							logger.error(e.getMessage());
						}
					}
				}
			} catch (InterruptedException e1) {
				// Interruption propagates; any other failure while selecting the path moves on to
				// the next lower path.
				throw e1;
			} catch (Exception e1) {
				//Impostazione del path non riuscita, si passa al path successivo
				continue;
			}
		}

		// The read fails with IOException when no entry has a value, which includes an empty
		// result such as when no path could be selected.
		boolean allVariablesNull = true;

		for (DeviceData deviceData : returnData) {
			if(deviceData.getValue() != null) {
				allVariablesNull = false;
				break;
			}
		}

		if(allVariablesNull) {
			throw new IOException("Nessuna variabile leggibile");
		}
		return returnData; 
	}

}
