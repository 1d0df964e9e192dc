package com.dranomex.weblogger.protocol.focas.protocolcontroller;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.focas.schema.xmod.FocasVariable;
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

public class FocasProtocolController extends ProtocolController{

	private static final Logger logger = LoggerFactory.getLogger(FocasProtocolController.class);

	/**
	 * Day of month seen at construction or at the last init; a change stops the service, e.g.
	 * built on the 14th and init on the 15th stops it, then restarts it if local.
	 */
	private int dayOfMonth;
	
	/**
	 * Path the control is assumed to be on; reset to 1 after each new connection, so readData
	 * calls changePath only when a group's path differs.
	 */
	private short currentPath = 1;
	
	private FocasRequests focasRequestsManager;

	/**
	 * Filled only by a readData call that finds it empty; later calls reuse it whatever list they
	 * are given.
	 */
	private Map<Short, List<FocasVariable>> variablesByPath;

	private String focasServerHost = WebLoggerRegistry.get(WebLoggerConfig.class)
			.getConfig("weblogger.properties").getString("focasServerHost", "127.0.0.1");

	public FocasProtocolController(Port portSettings, Device device, int requestDelay) {
		super(portSettings, device, requestDelay);
		this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		this.focasRequestsManager = new FocasRequests(device);
		this.variablesByPath = new HashMap<Short, List<FocasVariable>>();
	}

	/**
	 * Nell'inizializzazione, oltre a connettere al device, 
	 * lo stop del server Focas viene effettuato una volta al giorno (qualora il device non viene disconnesso).
	 */
	@Override
	public void init() throws ProtocolInitException {
		try{
			if(this.dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
				this.dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
				FocasExternalServer.stopServer();
			}
			// Only this exact string counts as local; any other host is left unmanaged here.
			if(this.focasServerHost.equals("127.0.0.1")) {
				this.startServerIfNotRun();
			}
			if(!this.focasRequestsManager.isConnected()){
				if(!this.focasRequestsManager.sendConnectRequest())
					throw new ProtocolInitException("Impossibile connettersi al controllo numerico focas "+this.deviceConfig.getDescription());
				this.currentPath = 1;
			}	
		}
		catch(Exception e){
			// Every failure, including the one thrown just above, is logged with its stack trace
			// and rethrown wrapped.
			logger.error(ExceptionUtils.getStackTrace(e));
			throw new ProtocolInitException(e);
		}
	}

	@Override
	public void cleanup() { }

	@Override
	public List<DeviceData> readData(List<Variable> variablesToRead) throws IOException, InterruptedException {
		List<DeviceData> returnData = new ArrayList<DeviceData>(variablesToRead.size());
		try {
			if(this.variablesByPath.isEmpty()) {
				for(Variable var : variablesToRead) {
					FocasVariable focasVar = (FocasVariable)var;
					if(!variablesByPath.containsKey(Short.valueOf(focasVar.getPath())))
						this.variablesByPath.put(Short.valueOf(focasVar.getPath()), new ArrayList<FocasVariable>());
					List<FocasVariable> temp = this.variablesByPath.get(Short.valueOf(focasVar.getPath()));
					temp.add(focasVar);
					this.variablesByPath.put(Short.valueOf(focasVar.getPath()), temp);
				}
			}
			// HashMap order decides which path is selected first, so the order of reads across
			// paths is not fixed.
			for(Short path : this.variablesByPath.keySet()) {
				if(this.currentPath != path.shortValue()) {
					//il cambio path deve essere fatto quando cambio lista di variabili da leggere
					this.focasRequestsManager.changePath(path.shortValue());
					this.currentPath = path;
				}
					
				for(FocasVariable focasVar : this.variablesByPath.get(path)) {
					try{
						// A failed read still adds an entry with a null value, so each variable is
						// reported; an interrupt returns the partial list at once.
						Object value = this.focasRequestsManager.makeReadRequest(focasVar);
						returnData.add(new DeviceData(focasVar.getVariableId(), new Date(), value));
						if(this.requestDelay > 0)
							Thread.sleep(this.requestDelay);
					}catch(InterruptedException e){
						//Interrompo immediatamente la procedura di invio richieste.
						return returnData;
					} catch (Exception e) {
						logger.error(e.getMessage());
						returnData.add(new DeviceData(focasVar.getVariableId(), new Date(), null));
					}
				}	
			}
		} catch (Exception e1) {
			// An outer failure, such as a variable that is not a FocasVariable, is logged and the
			// values gathered so far are returned.
			logger.error(e1.getMessage());
		}
		return returnData;
	}
	
	@Override
	public void shutdown() {
		if(this.focasRequestsManager.isConnected())
			this.focasRequestsManager.disconnect();
		// Stops the local service even when focasServerHost points elsewhere.
		FocasExternalServer.stopServer();
	}
	
	@Override
	public void onWebloggerRestart(){
		this.shutdown();
	}
	
	private void startServerIfNotRun() {
		if(!FocasExternalServer.isAlive()) {
			logger.info("Avvio il Focas Service");
			FocasExternalServer.startServer();
		}
	}
}
