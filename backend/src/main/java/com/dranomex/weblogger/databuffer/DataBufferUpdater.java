/*
 * Writes device readings and derived values into the shared DataBuffer, which every method fetches
 * from WebLoggerRegistry on each call rather than holding as state. Physical readings pass through
 * the xmod mask and scale, then the user offset and scale factor from the xvar element. Each
 * variable is stored under its global id, and the device's global quality in DeviceStatus is set
 * as a side effect. Virtual variables either evaluate an aggregate expression over values already
 * in the buffer, or compute built-in values from DeviceStatus, bridge, chronometer and
 * configuration services. Because both kinds read what earlier calls stored, they reflect whatever
 * the last physical update or error update wrote. The static helpers invert the two scaling
 * stages.
 */
package com.dranomex.weblogger.databuffer;

import com.dranomex.weblogger.HighPriorityPollingCycleTimeAppender;
import com.dranomex.weblogger.LowPriorityPollingCycleTimeAppender;
import com.dranomex.weblogger.StandardPriorityPollingCycleTimeAppender;
import com.dranomex.weblogger.bridge.BridgeManager;
import com.dranomex.weblogger.bridge.BridgesTrafficMonitor;
import com.dranomex.weblogger.chronometer.DeviceOnlineChronometerManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.model.entity.ABridgeConfiguration;
import com.dranomex.weblogger.model.entity.EthernetBridgeConfiguration;
import com.dranomex.weblogger.model.entity.SerialBridgeConfiguration;
import com.dranomex.weblogger.model.entity.SocketPair;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.schema.xmod.Scale;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xmod.XmodVirtualVariable;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.xml.expression.JEXLExpressionManager;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xmod.XmodTransformManager;
import com.dranomex.weblogger.xml.xvar.CustomVariablesInjector;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contiene i metodi utilizzati per aggiornare il buffer dati con i valori letti dai singoli device
 *
 */
public class DataBufferUpdater {
	private final static Logger logger = LoggerFactory.getLogger(DataBufferUpdater.class);

	/**
	 * Looks up each reading's xvar definition by device and variable id, then stores a value under
	 * that variable's global id, using the reading's own timestamp for both time arguments. Device
	 * quality ends true only when no reading in the list had a null value, so an empty list sets
	 * it true.
	 */
	public void updateDeviceData(int deviceId, List<DeviceData> deviceData) {
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		DeviceStatus deviceStatus = WebLoggerRegistry.get(DeviceStatus.class);

		boolean globalQuality = true;
		logger.debug("Impostazione valori letti dal device nel buffer dati");
		for (DeviceData varData : deviceData) {
			Integer variableId = varData.getVariableId();
			//trova la variabile o da errore (non dovrebbe mai accadere)
			XvarElement xvarVariable = xvarService.getItem(deviceId, variableId).getXvarElement();
			String variableGlobalId = xvarVariable.getGlobalId();

			// Both user adjustments come from the xvar element and may be null; a null one simply
			// skips its step below.
			BigDecimal variableValueOffset  = xvarVariable.getOffset() ;
			BigDecimal variableValueScalefactor  = xvarVariable.getScaleFactor() ;

			//imposta il valore della variabile
			Object realValue = varData.getValue();
			// A null value means the read failed: the variable's previous value is rewritten with
			// quality false, and the device's overall quality becomes false.
			if (realValue == null) {
				//imposta valore di errore per l'intero device
				setErrorDataInBuffer(variableGlobalId, varData.getTimestamp(), dataBuffer);
				globalQuality = false;
			}
			else {
				// Numeric values go through four steps in this order: xmod mask, xmod scale, add
				// user offset, multiply by user scale factor. For example, a scaled value of 10
				// with offset 2 and factor 3 gives (10 + 2) * 3 = 36.
				if (realValue instanceof Number) {
					//scala il valore usando i parametri della variabile
					Number maskedValue;
					try {
						maskedValue = XmodTransformManager.maskValue(deviceId, variableId, (Number)realValue);
						BigDecimal transformedValue =
							XmodTransformManager.scaleValue(deviceId, variableId,
								maskedValue instanceof BigDecimal ? (BigDecimal)maskedValue : new BigDecimal(maskedValue.toString()));
						logger.debug("Valore scalato: {}", transformedValue.toString());
						if (variableValueOffset != null) {
							transformedValue  = variableValueOffset.add(transformedValue );
							logger.debug("Valore con offset utente: {}", transformedValue .toString());
						}
						if (variableValueScalefactor != null) {
							transformedValue  = variableValueScalefactor.multiply(transformedValue );
							logger.debug("Valore con scaleFactor utente: {}", transformedValue .toString());
						}
						// A successfully transformed number is always stored with quality true.
						dataBuffer.setDataValue(variableGlobalId, varData.getTimestamp(),varData.getTimestamp(), transformedValue, true);
					} catch (NumberFormatException e) {
						logger.error("ERROR="+e);
						dataBuffer.setDataValue(variableGlobalId, varData.getTimestamp(),varData.getTimestamp(), realValue, true);
					}
				}
				else {
					// Non-numeric values are stored exactly as read, with no mask, scale or user
					// adjustment.
					dataBuffer.setDataValue(variableGlobalId, varData.getTimestamp(),varData.getTimestamp(), realValue, true);
				}
			}
		}

		logger.debug("Impostazione qualità Device a {}", globalQuality);
		// Set after the loop, so the flag covers every reading in the list.
		deviceStatus.setGlobalQuality(deviceId, globalQuality);
	}

	/**
	 * Aggiorna i valori nel buffer per tutte le variabili virtuali dichiarate nella configurazione
	 *
	 * @param deviceId
	 * @param deviceData
	 */
	public void updateDeviceDataVirtualVariables(int deviceId, List<XmodVirtualVariable> virtualVariables, Date updateTime,List<DeviceData> deviceData) {
		logger.debug("Aggiorno le variabili virtuali del device {}", deviceId);
		for (XmodVirtualVariable variable : virtualVariables) {
			if( CustomVariablesInjector.isCustomInjectedVariable(variable.getVariableId()) ){

				try {
					updateCustomInjectedVariables(deviceId, variable, updateTime);
				} catch (Throwable e) {
					logger.debug("Errore durante l'aggiornamento della variabile virtuale " + variable.getVariableId() + " ERROR="+e);
				}
			}else{

				try {
					updateDeviceVirtualVariable(deviceId, updateTime, variable);
				} catch (Throwable e) {
					logger.debug("Errore durante l'aggiornamento della variabile virtuale " + variable.getVariableId() + " ERROR="+e);
				}
			}
		}
	}

	/**
	 * Aggiorna i valori nel buffer per tutte le variabili virtuali dichiarate nella configurazione
	 *
	 * @param deviceId l'id del device
	 */
	public void updateDeviceVirtualVariables(int deviceId, List<XmodVirtualVariable> virtualVariables, Date updateTime) {
		logger.debug("Aggiorno le variabili virtuali del device {}", deviceId);
		for (XmodVirtualVariable variable : virtualVariables) {
			if( CustomVariablesInjector.isCustomInjectedVariable(variable.getVariableId()) ){

				try {
					updateCustomInjectedVariables(deviceId, variable, updateTime);
				} catch (Throwable e) {
					logger.debug("Errore durante l'aggiornamento della variabile virtuale " + variable.getVariableId() + " ERROR="+e);
				}
			}else{

				try {
					updateDeviceVirtualVariable(deviceId, updateTime, variable);
				} catch (Throwable e) {
					logger.debug("Errore durante l'aggiornamento della variabile virtuale " + variable.getVariableId() + " ERROR="+e);
				}
			}
		}
	}

	/**
	 * Only variables with a non-blank aggregate function are computed; others are left untouched
	 * in the buffer.
	 */
	private void updateDeviceVirtualVariable(int deviceId, Date updateTime, XmodVirtualVariable variable) {
		if (StringUtils.isNotBlank(variable.getAggregateFunction())) {
			XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
			DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

			logger.debug("Calcolo il valore della variabile virtuale {}", variable.getVariableId());
			XvarElement xvarVariable = xvarService.getItem(deviceId, variable.getVariableId()).getXvarElement();
			String virtualVariableGlobalId = xvarVariable.getGlobalId();

			BigDecimal variableValueOffset  = xvarVariable.getOffset() ;
			BigDecimal variableValueScalefactor  = xvarVariable.getScaleFactor() ;

			//trova i valori delle variabili e calcola il valore della funzione di aggregazione per la variabile virtuale
			Set<Integer> variableIdsToAggregate = JEXLExpressionManager.getReferencedVariableIds(variable.getAggregateFunction());
			Map<String, Object> variableValues = new HashMap<String, Object>();

			boolean globalQuality = true;
			for (Integer physicalVariableId : variableIdsToAggregate) {
				logger.debug("Aggrego la variabile {}", physicalVariableId);
				String physicalVariableGlobalId = xvarService.getItem(deviceId, physicalVariableId).getXvarElement().getGlobalId();
				// Reads what is stored now, including values flagged bad, so the result depends on
				// whether this device's readings were written before this call.
				Data physicalVariableData = dataBuffer.getData(physicalVariableGlobalId);
				variableValues.put("$" + physicalVariableId, physicalVariableData.getValue());
				//la qualità della variabile virtuale stessa non viene considerata
				if (!physicalVariableGlobalId.equals(virtualVariableGlobalId)) {
					globalQuality &= physicalVariableData.isQuality();
				}
			}
			// The result can be any type; the user offset and scale factor apply only when it is a
			// Number. They are applied in the same order as for physical readings, so 4 with
			// offset 1 and factor 0.5 gives (4 + 1) * 0.5 = 2.5.
			Object aggregatedValue = JEXLExpressionManager.evaluate(variable.getAggregateFunction(), variableValues);
			logger.debug("Valore della variabile = {}", aggregatedValue);
			if (variableValueOffset != null && aggregatedValue instanceof Number) {
				aggregatedValue  = variableValueOffset.add(new BigDecimal(((Number)aggregatedValue).toString()));
				logger.debug("Valore con offset: {}", aggregatedValue);
			}
			if (variableValueScalefactor != null && aggregatedValue instanceof Number) {
				aggregatedValue  = variableValueScalefactor.multiply(new BigDecimal(((Number)aggregatedValue).toString()));
				logger.debug("Valore con scaleFactor utente: {}", aggregatedValue.toString());
			}
			// Stored at updateTime with the combined quality of the referenced variables; an
			// expression with no references stays at quality true.
			dataBuffer.setDataValue(virtualVariableGlobalId, updateTime,updateTime, aggregatedValue, globalQuality);
		}
	}

	/**
	 * Imposta un valore di errore per tutte le variabili nella lista degli ID dati
	 */
	public void updateDeviceWithError(int deviceId, List<Variable> deviceVariables, Date updateTime) {
		logger.debug("Impostazione valori di errore nel buffer dati per una lista di variabili");
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		DeviceStatus deviceStatus = WebLoggerRegistry.get(DeviceStatus.class);

		logger.debug("Impostazione qualità Device a FALSE");
		deviceStatus.setGlobalQuality(deviceId, false);
		for (Variable variable : deviceVariables) {
			String variableGlobalId = xvarService.getItem(deviceId, variable.getVariableId()).getXvarElement().getGlobalId();
			setErrorDataInBuffer(variableGlobalId, updateTime, dataBuffer);
		}
	}

	/**
	 * Only the update time and the quality change; the stored value and its last-valid time are
	 * passed back unchanged.
	 */
	private void setErrorDataInBuffer(String globalId, Date updateTime, DataBuffer dataBuffer) {
		Data data = dataBuffer.getData(globalId);
		dataBuffer.setDataValue(globalId, updateTime, data.getLastValidUpdateTime(), data.getValue(), false);
	}

	/**
	 * Produce il valore reale xmod non scalato del dato pesato
	 * @param value
	 */
	public static BigDecimal getXmodUnscaledValue(Number value, Scale xmodScale) {
		if (xmodScale == null) {
			return new BigDecimal(value.toString());
		}
		return new BigDecimal(value.toString()).
				subtract(xmodScale.getOffset() != null ? xmodScale.getOffset() : BigDecimal.ZERO).
				divide(xmodScale.getScaleFactor() != null ? xmodScale.getScaleFactor() : BigDecimal.ONE, 10, RoundingMode.HALF_UP);
	}

	/**
	 * Converte un valore di xvar scalato e pesato nel valore non scalato
	 */
	public static BigDecimal getXvarUnscaledValue(Number value, BigDecimal xvarOffset, BigDecimal xvarScaleFactor) {
		return new BigDecimal(value.toString()).
				divide(xvarScaleFactor != null ? xvarScaleFactor : BigDecimal.ONE, 10, RoundingMode.HALF_UP).
				subtract(xvarOffset != null ? xvarOffset : BigDecimal.ZERO);
	}

	/**
	 * Computes one built-in variable per call by comparing its id against CustomVariablesInjector
	 * constants; an id matching no branch writes nothing. Every write uses updateTime for both
	 * time arguments. The online, alarm and quality flags come from DeviceStatus, so they reflect
	 * whatever the last physical or error update set.
	 */
	public void updateCustomInjectedVariables(int deviceId, XmodVirtualVariable variable, Date updateTime) {

		DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);
		// The online flag last stored in the buffer before this call; a null value, never written,
		// counts as offline.
		boolean oldStatus = dataBuffer.getData(GlobalIdUtil.createGlobalId(deviceId, CustomVariablesInjector.DEVICE_ONLINE)).getValue()!=null?((Boolean)dataBuffer.getData(GlobalIdUtil.createGlobalId(deviceId, CustomVariablesInjector.DEVICE_ONLINE)).getValue()).booleanValue():false;
		boolean status =  WebLoggerRegistry.get(DeviceStatus.class).isOnline(deviceId);
		boolean alarmed =  WebLoggerRegistry.get(DeviceStatus.class).isAlarmed(deviceId);
		boolean problems =  WebLoggerRegistry.get(DeviceStatus.class).isGlobalQuality(deviceId);

		if (variable.getVariableId() == CustomVariablesInjector.DEVICE_ONLINE) {

			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, status, true);
		}
		else if (variable.getVariableId() == CustomVariablesInjector.ACTIVE_ALARMS) {

			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, alarmed, true);
		}
		else if (variable.getVariableId() == CustomVariablesInjector.READING_PROBLEMS) {

			// isGlobalQuality is true when every read succeeded, so the stored flag is its
			// negation: true after a cycle with at least one failed read.
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, !problems, true);
		}
		else if (variable.getVariableId() == CustomVariablesInjector.SOME_READING_PROBLEMS) {

			// True only when the device is online and a read failed. For example, online with one
			// null reading gives true, while offline gives false whatever the quality.
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, status&&!problems, true);
		}
		else if (variable.getVariableId() == CustomVariablesInjector.CURRENT_TIMESTAMP) { 

			// toLocaleString formats with the JVM's default locale and time zone; the millis
			// variant below stores epoch milliseconds as a Long instead.
			String date = new Date().toLocaleString();
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, date, true);
		}
		else if(variable.getVariableId() == CustomVariablesInjector.CURRENT_TIMESTAMP_MILLIS){
			Long date = new Date().getTime();
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, date, true);
		}
		else if (variable.getVariableId() == CustomVariablesInjector.DEVICE_ADDED_TIMESTAMP) { 

			Data data = null;
			try{
				data = dataBuffer.getData(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()));}
			catch(IllegalArgumentException e){}
			// Computed only while the stored entry has quality false; once written with quality
			// true, later calls leave it fixed. The added time is now minus the chronometer's
			// getTime value, subtracted as milliseconds.
			if (!data.isQuality()) {
				Date added = new Date((new Date().getTime())-WebLoggerRegistry.get(DeviceOnlineChronometerManager.class).getTime(deviceId));
				dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, added.toLocaleString(), true);
			}
		}
		else if (variable.getVariableId() == CustomVariablesInjector.DEVICE_ADDED_TIMESTAMP_MILLIS) {

			Data data = null;
			try{data = dataBuffer.getData(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()));}
			catch(IllegalArgumentException e){}
			// Same rule as the formatted variant above, storing epoch milliseconds instead of
			// text.
			if (!data.isQuality()) {
				Date added = new Date((new Date().getTime())-WebLoggerRegistry.get(DeviceOnlineChronometerManager.class).getTime(deviceId));
				dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, added.getTime(), true);
			}

		}
		else if (variable.getVariableId() == CustomVariablesInjector.CYCLETIME) { 
			// Quality is true only when the appender has a cycle time for this device; a null time
			// is stored with quality false. The high- and low-priority branches below follow the
			// same rule.
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, StandardPriorityPollingCycleTimeAppender.getIstance().getLastCycleTime(deviceId), StandardPriorityPollingCycleTimeAppender.getIstance().getLastCycleTime(deviceId)!=null);	
		}
		else if (variable.getVariableId() == CustomVariablesInjector.CYCLETIME_HIGH_PRIOR) { 
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, HighPriorityPollingCycleTimeAppender.getIstance().getLastCycleTime(deviceId), HighPriorityPollingCycleTimeAppender.getIstance().getLastCycleTime(deviceId)!=null);	
		}
		else if (variable.getVariableId() == CustomVariablesInjector.CYCLETIME_LOW_PRIOR) { 
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, LowPriorityPollingCycleTimeAppender.getIstance().getLastCycleTime(deviceId), LowPriorityPollingCycleTimeAppender.getIstance().getLastCycleTime(deviceId)!=null);	
		}
		else if (variable.getVariableId() == CustomVariablesInjector.LAST_UPDATED_TIMESTAMP) { 
			// The write happens whenever the device is online now. When it is offline the write is
			// skipped, so the buffer keeps the last time the device was seen online.
			if(oldStatus==status&&status||status){
				dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, new Date().toLocaleString(), true);
			}
		}
		else if (variable.getVariableId() == CustomVariablesInjector.LAST_UPDATED_TIMESTAMP_MILLIS) { 
			if(oldStatus==status&&status||status){
				dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, new Date().getTime(), true);
			}
		}
		else if (variable.getVariableId() == CustomVariablesInjector.LAST_OFFLINE_TIMESTAMP) { 

			// Mirror of the online case: written while the device is offline, and kept unchanged
			// once it is back online.
			if(oldStatus==status&&!status||!status){
				dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, new Date().toLocaleString(), true);
			}
		}
		else if (variable.getVariableId() == CustomVariablesInjector.LAST_OFFLINE_TIMESTAMP_MILLIS) { 

			if(oldStatus==status&&!status||!status){
				dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, new Date().getTime(), true);
			}
		}
		else if(variable.getVariableId()==CustomVariablesInjector.DRIVERNAME){
			dataBuffer.getData(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()));
			XmodKey key = WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(deviceId);
			WebLoggerRegistry.get(XmodService.class).getDevice(key);
			// Built from the device's xmod key as supplier, model and version joined with
			// underscores.
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, key.getSupplier()+"_"+key.getModel()+"_"+key.getVersion(), true);
		}
		else if(variable.getVariableId()==CustomVariablesInjector.MAJOR_VERSION){
			dataBuffer.getData(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()));
			XmodKey key = WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(deviceId);
			Device dev = WebLoggerRegistry.get(XmodService.class).getDevice(key);
			// Taken from the release section of the xmod device definition found through the
			// device's xmod key; the minor branch below reads the same release.
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, dev.getRelease().getMajor(), true);
		}
		else if(variable.getVariableId()==CustomVariablesInjector.MINOR_VERSION){
			dataBuffer.getData(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()));
			XmodKey key = WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(deviceId);
			Device dev = WebLoggerRegistry.get(XmodService.class).getDevice(key);
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, dev.getRelease().getMinor(), true);
		}
		else if(variable.getVariableId()==CustomVariablesInjector.CATEGORY){
			dataBuffer.getData(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()));
			XmodKey key = WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(deviceId);
			Device dev = WebLoggerRegistry.get(XmodService.class).getDevice(key);
			// Category comes from the description section of the same xmod device definition.
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, dev.getDescription().getCategory(), true);
		}
		else if(variable.getVariableId()==CustomVariablesInjector.DEVICENAME){
			dataBuffer.getData(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()));
			// Uses the description of the device entry in the xcfg configuration.
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, WebLoggerRegistry.get(XcfgService.class).getDevice(deviceId).getDescription(), true);
		}
		else if(variable.getVariableId()==CustomVariablesInjector.TOT_ACTIVE_VARS){
			// The size of the list XvarService returns for this device with the flag true; the
			// total-count branch below passes false.
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, WebLoggerRegistry.get(XvarService.class).getItems(deviceId,true).size(), true);
		}
		else if(variable.getVariableId()==CustomVariablesInjector.TOT_VARS){
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, WebLoggerRegistry.get(XvarService.class).getItems(deviceId,false).size(), true);
		}
		else if(variable.getVariableId()==CustomVariablesInjector.REMOTE_ASSISTANCE_AVAILABLE){
			// Both remote-assistance flags require that external connections are not blocked. The
			// first also needs a bridge enabled for this device; the second below needs the bridge
			// to be active.
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, WebLoggerRegistry.get(BridgeManager.class).hasBridgeEnabled(deviceId)&&!WebLoggerRegistry.get(BridgeManager.class).hasExternalConnectionsBlocked(),true);
		}
		else if(variable.getVariableId()==CustomVariablesInjector.REMOTE_ASSISTANCE_ACTIVE){
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, WebLoggerRegistry.get(BridgeManager.class).isBridgeActive(deviceId)&&!WebLoggerRegistry.get(BridgeManager.class).hasExternalConnectionsBlocked(),true);
		}
		else if(variable.getVariableId()==CustomVariablesInjector.REMOTE_ASSISTANCE_PORTS){
			ABridgeConfiguration config =  WebLoggerRegistry.get(BridgeManager.class).getBridgeByAssociatedDeviceId(deviceId);
			String extSockets="";
			// Each socket pair adds its protocol text, a colon and its external socket, so two
			// pairs give "P1:s1,P2:s2". A null pair list writes nothing, and an empty list writes
			// "".
			if(config.getSocketsPairs()!=null){
				for(SocketPair sock:config.getSocketsPairs()){
					extSockets+=sock.getTransportProtocol().toString()+":"+sock.getExternalSocket()+",";
				}
				//rimuove la virgola finale
				if(!extSockets.isEmpty()){
					extSockets=extSockets.substring(0, extSockets.length()-1);
				}
				dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, extSockets,true);
			}
		}
		else if(variable.getVariableId()==CustomVariablesInjector.INTERNAL_ADDRESS){
			ABridgeConfiguration config =  WebLoggerRegistry.get(BridgeManager.class).getBridgeByAssociatedDeviceId(deviceId);
				// An Ethernet bridge yields its internal address, and a serial bridge yields its
				// port name. Any other configuration yields "", including a null one, since
				// instanceof is false for null.
				dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime, config instanceof EthernetBridgeConfiguration?((EthernetBridgeConfiguration)config).getInternalAddress():
					config instanceof SerialBridgeConfiguration?((SerialBridgeConfiguration)config).getPortName():"",true);
		}
		else if(variable.getVariableId()==CustomVariablesInjector.TOTAL_ONLINE_TIME){
			
			// Stores the chronometer's text form of the device's online time.
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime,WebLoggerRegistry.get(DeviceOnlineChronometerManager.class).getStringTime(deviceId),true);
		}
		else if(variable.getVariableId()==CustomVariablesInjector.CLOUDPORTAL_PRODUCT_ID){
			String productId = WebLoggerRegistry.get(XmodService.class).getDevice(WebLoggerRegistry.get(XcfgService.class).getDeviceXmodKey(deviceId)).getCloudportal().getCloudportalProductId();
			
			// Quality is false when the xmod device definition has no cloud portal product id, in
			// which case null is stored.
			dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime,productId!= null ?productId:null,productId!= null);
		}
		else if(variable.getVariableId()==CustomVariablesInjector.REMOTE_ASSISTANCE_LAST_SESSION_HOSTS){
			ABridgeConfiguration bridge = WebLoggerRegistry.get(BridgeManager.class).getBridgeByAssociatedDeviceId(deviceId);
			// Each bridge-traffic branch writes only when the device has an associated bridge, and
			// looks up its traffic appender by the bridge's UUID. Without a bridge, the previous
			// buffer value stays.
			if(bridge!=null){
				// The connected hosts of the current session are stored as their toString text.
				dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime,WebLoggerRegistry.get(BridgesTrafficMonitor.class).getBridgeTrafficAppender(bridge.getUUID()).currentSessionConnectedHosts().toString(),true);
			}
			
		}
		else if(variable.getVariableId()==CustomVariablesInjector.REMOTE_ASSISTANCE_LAST_SESSION_TX){
			ABridgeConfiguration bridge = WebLoggerRegistry.get(BridgeManager.class).getBridgeByAssociatedDeviceId(deviceId);
			if(bridge!=null){
				// Transmit traffic of the current session, as reported by the bridge's traffic
				// appender.
				dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime,WebLoggerRegistry.get(BridgesTrafficMonitor.class).getBridgeTrafficAppender(bridge.getUUID()).currentSessionTxTraffic(),true);
			}
		}
		else if(variable.getVariableId()==CustomVariablesInjector.REMOTE_ASSISTANCE_LAST_SESSION_RX){
			ABridgeConfiguration bridge = WebLoggerRegistry.get(BridgeManager.class).getBridgeByAssociatedDeviceId(deviceId);
			if(bridge!=null){
				dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime,WebLoggerRegistry.get(BridgesTrafficMonitor.class).getBridgeTrafficAppender(bridge.getUUID()).currentSessionRxTraffic(),true);
			}
		}
		else if(variable.getVariableId()==CustomVariablesInjector.REMOTE_ASSISTANCE_TOTAL_TX){
			ABridgeConfiguration bridge = WebLoggerRegistry.get(BridgeManager.class).getBridgeByAssociatedDeviceId(deviceId);
			if(bridge!=null){
				// Total transmit traffic; the receive branches beside it read the matching
				// received counters.
				dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime,WebLoggerRegistry.get(BridgesTrafficMonitor.class).getBridgeTrafficAppender(bridge.getUUID()).totalTxTraffic(),true);
			}
		}
		else if(variable.getVariableId()==CustomVariablesInjector.REMOTE_ASSISTANCE_TOTAL_RX){
			ABridgeConfiguration bridge = WebLoggerRegistry.get(BridgeManager.class).getBridgeByAssociatedDeviceId(deviceId);
			if(bridge!=null){
				dataBuffer.setDataValue(GlobalIdUtil.createGlobalId(deviceId, variable.getVariableId()), updateTime, updateTime,WebLoggerRegistry.get(BridgesTrafficMonitor.class).getBridgeTrafficAppender(bridge.getUUID()).totalRxTraffic(),true);
			}
		}
	}

}
