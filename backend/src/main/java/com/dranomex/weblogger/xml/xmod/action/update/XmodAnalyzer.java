/*
 * Compares a new xmod device with the xvar items of each configured device that uses the same xmod
 * key and returns sets of globalIds for UpdateXmodAction. Each public method gets the matching
 * xcfg devices from XcfgService, runs a per-device check over XvarService items and merges the
 * results into one HashSet, so a globalId found for several devices appears once. Items are
 * matched to xmod variables by variableId only. getRenamedVariables reads the xmod currently held
 * by XmodService, so its result depends on the catalogue still holding the previous xmod.
 */
package com.dranomex.weblogger.xml.xmod.action.update;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xmod.action.BaseXmodAction;
import com.dranomex.weblogger.xml.xvar.CustomVariablesInjector;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmodAnalyzer {
	
	private final Logger logger = LoggerFactory.getLogger(XmodAnalyzer.class);				
	
	/**
	 * Ritorna i globalId delle variabili non più presenti nel nuovo file xmod
	 * o che possiedono un allarme non più presente nel nuovo file xmod
	 * @param newXmodDevice
	 * @return
	 */
	public Set<String> getVariablesWithObsoleteAlarm(Device newXmodDevice) {
		
		logger.debug("Ritorno la lista delle variabili xvar obsolete o con allarmi obsoleti");
		
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);		
		
		Collection<Variable> newXmodVariables = newXmodDevice.getVariableList().getVariable();						
		XmodKey xmodKey = XmodService.getDeviceXmodKey(newXmodDevice);
		
		Set<String> globalIds = new HashSet<String>();		
		
		// An xcfg device with no xvar items adds nothing; with no matching devices the result is
		// empty.
		for (com.dranomex.weblogger.schema.xcfg.Device device : xcfgService.getDevices(xmodKey)) {
			
			globalIds.addAll(getVariablesWithObsoleteAlarm(device.getDeviceId(), newXmodVariables));
		}
		
		return globalIds;		
	}					

	
	/**
	 * Ritorna i globalId delle variabili da eliminare in xvar
	 *  in quanto non più presenti nel nuovo xmod
	 * @param newXmodDevice
	 * @return
	 */
	public Set<String> getObsoleteVariables(Device newXmodDevice) {		
		
		logger.debug("Ritorno la lista delle variabili xvar da eliminare perchè non più presenti nel nuovo xmod");
		
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);		
		
		// Ids of both the new xmod's variables and any injected custom variables count as still
		// present.
		Collection<Integer> variableIds = new ArrayList<Integer>();
		
		Collection<Variable> xmodVariables = newXmodDevice.getVariableList().getVariable();
		
		// aggiungo le eventuali variabili custom
		if (CustomVariablesInjector.getVariablesToInject() != null && !CustomVariablesInjector.getVariablesToInject().isEmpty()) {
		
			// Custom variables are added to the collection taken from the new device, so xvar
			// items for them are never reported as obsolete.
			xmodVariables.addAll(CustomVariablesInjector.getVariablesToInject());
		}				
		
		for (Variable xmodVariable : xmodVariables) {
			
			variableIds.add(xmodVariable.getVariableId());
		}
		
		XmodKey xmodKey = XmodService.getDeviceXmodKey(newXmodDevice);
		
		Set<String> globalIds = new HashSet<String>();
		
		for (com.dranomex.weblogger.schema.xcfg.Device device : xcfgService.getDevices(xmodKey)) {
			
			for (Item item : xvarService.getItems(device.getDeviceId(), false)) {
				
				Integer variableId = item.getXvarElement().getVariableId();
				String globalId = item.getXvarElement().getGlobalId(); 
				
				// Example: new xmod ids {1, 2, 3}, injected {100}, and xvar items with ids 1, 4
				// and 100 give only the globalId of the item with id 4.
				if (!variableIds.contains(variableId)) {
					
					globalIds.add(globalId);
					
				}
				
			}			
		}
		
		return globalIds;
	}
	
	/**
	 * Ritorna i globalId delle variabili nei file xvar
	 * con nomi modificati, cioè la cui descrizione in xvar
	 * differisce dalla descrizione presente nell'xmod attualmente in catalogo
	 * @param newXmodDevice
	 * @return
	 */
	public Set<String> getRenamedVariables(Device newXmodDevice) {
		
		logger.debug("Ritorno la lista delle variabili da rinominare");
								
		XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
		XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
		
		XmodKey xmodKey = XmodService.getDeviceXmodKey(newXmodDevice);
		
		// The previous xmod for this key is taken from XmodService; descriptions are compared
		// against it, not against the new device.
		Device oldXmodDevice = xmodService.getDevice(xmodKey);
		Collection<Variable> oldXmodVariables = oldXmodDevice.getVariableList().getVariable();
		
		Set<String> globalIds = new HashSet<String>();
		
		for (com.dranomex.weblogger.schema.xcfg.Device device : xcfgService.getDevices(xmodKey)) {
			
			globalIds.addAll(getRenamedVariables(device.getDeviceId(), oldXmodVariables));			
		}		
				
		return globalIds;
	}	
	
	/**
	 * Ricerca globalId delle variabili con allarmi obsoleti per il device specificato
	 * @param deviceId
	 * @param newXmodVariables
	 * @return
	 */
	private Set<String> getVariablesWithObsoleteAlarm(int deviceId, Collection<Variable> newXmodVariables) {
		
		logger.debug("Ricerca variabili con allarmi obsoleti per il device {}", deviceId);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		Set<String> globalIdsWithObsoleteAlarm = new HashSet<String>();
		
		// Indexing the new variables by id makes each item lookup a single map access.
		Map<Integer, Variable> newXmodVariablesMap = BaseXmodAction.getVariableMap(newXmodVariables);
		
		for (Item item : xvarService.getItems(deviceId, false)) {
		
			Integer variableId = item.getXvarElement().getVariableId();
			String globalId = item.getXvarElement().getGlobalId();
			
			// An item whose variable is gone is reported whatever its alarm, and continue keeps it
			// from being checked again below.
			if (!newXmodVariablesMap.containsKey(variableId)) {
				
				logger.debug("La variabile xmod {} è stata eliminata nel nuovo xmod, il globalId {} usa un allarme che sarà eliminato", variableId, globalId);	
				globalIdsWithObsoleteAlarm.add(globalId);
				continue;
			}
												
			// Only an alarm removal counts: an item with an alarm whose variable no longer has one
			// is reported, while an item without an alarm, or one whose variable still has an
			// alarm, is not.
			if (item.getAlarm() != null) {
				
				if (newXmodVariablesMap.get(variableId).getAlarm() == null) {
										
					logger.debug("L'allarme della variabile xmod {} è stato eliminato nel nuovo xmod, il globalId {} usa un allarme che sarà eliminato", variableId, globalId);
					globalIdsWithObsoleteAlarm.add(globalId);
					continue;
				}							
			}			
		}
		
		return globalIdsWithObsoleteAlarm;
	}		
	
	
	/**
	 * Ricerca globalId delle variabili rinominate dall'utente per il device specificato
	 * @param deviceId
	 * @param xmodVariables
	 * @return
	 */
	private Set<String> getRenamedVariables(int deviceId, Collection<Variable> xmodVariables) {
		
		logger.debug("Ricerca variabili rinominate dall'utente per il device {}", deviceId);
		XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
		
		Set<String> globalIds = new HashSet<String>();
		
		// Here the map holds the old catalogue variables passed in by the public method.
		Map<Integer, Variable> variablesMap = BaseXmodAction.getVariableMap(xmodVariables);
		
		for (Item item : xvarService.getItems(deviceId, false)) {
			
			Integer variableId = item.getXvarElement().getVariableId();						
			Variable variable = variablesMap.get(variableId);
			
			// Items with no matching variable in the old xmod are skipped rather than reported.
			if (variable == null) {
				
				logger.debug("Variabile xmod con deviceId={} e variableId={} non presente nell'xvar", deviceId, variableId);
				continue;
			}
			
			String currentDesc = item.getXvarElement().getDescription();
			String oldDesc = variable.getDescription();
			
			// Example: old description Temp and xvar description Oven temp make the item's
			// globalId count as renamed; identical strings leave it out.
			if (!oldDesc.equals(currentDesc)) {
							
				String globalId = item.getXvarElement().getGlobalId();
				globalIds.add(globalId);
			}															
		}
		
		logger.debug("Trovate {} variabili i cui nomi sono stati modificati: {}", globalIds.size(), StringUtils.join(globalIds, ", "));
		
		return globalIds;
	}
}
