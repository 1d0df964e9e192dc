package com.dranomex.weblogger.protocol.meldas.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.meldas.schema.xmod.MeldasVariable;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Poller controller for Meldas CNCs. It starts the local Meldas service when needed and reads
 * variables grouped by nccontrol path.
 */
public class MeldasProtocolController extends ProtocolController {

	private static final Logger logger = LoggerFactory.getLogger(MeldasProtocolController.class);

	/**
	 * Used to detect day change: when the day changes the Meldas service is stopped
	 */
	private int dayOfMonth;

	/**
	 * Meldas service is capable to manage many different paths. Each of them goes into a different nccontrol. 
	 * So if the variables to be read are defined into a particular path (nccontrol) not currently selected, the CNC
	 * must change the current path
	 */
	private int currentPath = 1;

	/**
	 * manager for sending messages, via query string, to the meldas server
	 */
	private MeldasRequests meldasRequestsManager;

	/**
	 * Map used to list variables by path
	 */
	private Map<Integer,List<MeldasVariable>> variablesByPath;

	/**
	 * Server host of the Meldas service
	 */
	private String meldasServerHost = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getString("meldasServerHost", "127.0.0.1");

	public MeldasProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		meldasRequestsManager = new MeldasRequests(device);
		variablesByPath = new HashMap<Integer,List<MeldasVariable>>();
	}


	@Override
	public void init() throws ProtocolInitException {
		try{
			// A change of day of month since the last init stops the service. When the host is
			// local, the next lines start it again.
			if(dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
				dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				MeldasExternalServer.stopServer();
			}
			if(meldasServerHost.equals("127.0.0.1")) {
				startServerIfNotRun();
			}
			if(!meldasRequestsManager.isConnected()) {
				if(!meldasRequestsManager.sendConnectRequest())
					throw new ProtocolInitException("Impossibile connettersi al controllo numerico Meldas "+deviceConfig.getDescription());
			}
		}catch(Exception e) {
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}

	}

	@Override
	public void cleanup() {
	}

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());

		// Grouping is built only on the first call. Later calls read the cached groups regardless
		// of the list passed in.
		if(variablesByPath.isEmpty()) { // if is empty will be populated
			for(Variable var : variablesToRead) {
				// Any variable that is not a MeldasVariable throws ClassCastException.
				MeldasVariable meldasVar = (MeldasVariable) var;
				if(!variablesByPath.containsKey(meldasVar.getNccontrol()))
					variablesByPath.put(meldasVar.getNccontrol(), new ArrayList<MeldasVariable>());

				List<MeldasVariable> temp = variablesByPath.get(meldasVar.getNccontrol());
				temp.add(meldasVar);
				variablesByPath.put(meldasVar.getNccontrol(),temp);					
			}
		}

		for(Integer path : variablesByPath.keySet()) {
			// A path change is sent only when the group differs from the current one. currentPath
			// starts at 1, so group 1 is read first time without a change.
			if(currentPath != path) {
				meldasRequestsManager.changePath(path);
				currentPath = path;
			}
			for(MeldasVariable meldasVar : variablesByPath.get(path)) {
				try{				
					Object value = meldasRequestsManager.makeRequest(meldasVar);
					returnData.add(new DeviceData(meldasVar.getVariableId(),new Date(), value));
				}catch(Exception e) {
					logger.error(e.getMessage());
					// A failed read still adds an entry with a null value, keeping one result per
					// variable.
					returnData.add(new DeviceData(meldasVar.getVariableId(),new Date(), null));
				}
			}
		}

		return returnData;
	}

	@Override
	public void shutdown() {
		if(meldasRequestsManager.isConnected()) {
			meldasRequestsManager.disconnect();
		}
		// The service is stopped even when no connection was open.
		MeldasExternalServer.stopServer();
	}

	@Override
	public void onWebloggerRestart() {
		shutdown();
	}

	private void startServerIfNotRun() {
		if(!MeldasExternalServer.isAlive()) {
			logger.info("Avvio il Meldas Service");
			MeldasExternalServer.startServer();
		}
	}

}
