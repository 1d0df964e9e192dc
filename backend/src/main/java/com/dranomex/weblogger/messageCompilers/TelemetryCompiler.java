/*
 * Base for the telemetry compilers that gives subclasses xvarService, xcfgService, xmodService and
 * the data buffer, all fetched from WebLoggerRegistry when each instance is created.
 * filterVariables can drop variables whose value has not changed since the last filtered list,
 * using a history shared by every instance. gettopic picks the topic string for a global id.
 */
package com.dranomex.weblogger.messageCompilers;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.protocol.lorawan.schema.xmod.LorawanVariable;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xvar.Item;
import com.dranomex.weblogger.util.GenericVariable;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.dranomex.weblogger.xml.xmod.XmodService;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TelemetryCompiler implements IMessageCompiler {
	public final static String IOTHUB_READABLE_FILTER = "IoTHubReadableFilter";
	public final static String MQTT_READABLE_FILTER = "MqttReadableFilter";
	public final static String ONLY_CHANGED_VARIABLES_FILTER = "OnlyChangedVariablesFilter";

	
	/**
	 * Read once per instance from weblogger.properties, false when the key is absent; when false,
	 * filterVariables returns the list it was given.
	 */
	private Boolean dataSaverModEnabled = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties").getBoolean("azure.dataSaverModEnabled", false);
	/**
	 * Static, so one history of global id to last string value is shared by every compiler
	 * instance.
	 */
	private static Map<String, String> historicVariablesList;
	
	protected XvarService xvarService = WebLoggerRegistry.get(XvarService.class);
	protected XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
	protected XmodService xmodService = WebLoggerRegistry.get(XmodService.class);
	protected DataBuffer dataBuffer = WebLoggerRegistry.get(DataBuffer.class);

	protected synchronized List<GenericVariable> filterVariables(List<GenericVariable> list) {
		// A null list gives null, and with data saver mode off the same list object is returned
		// unchanged.
		if (list != null) {
			List<GenericVariable> filteredVariables = list;
			
			if (dataSaverModEnabled) filteredVariables = filterWithDataSaverFilter(filteredVariables);
			
			return filteredVariables;
		}
		return null;
	}
	
	/**
	 * Attiva il DataSaverFilter sull'elenco delle variabili passate
	 * @param list
	 * @return
	 */
	private List<GenericVariable> filterWithDataSaverFilter(List<GenericVariable> list) {
		// se historicVariablesList e' vuota, inserisce tutte le variabili passate in historicVariablesList
		// e le restituisce tutte
		if (historicVariablesList == null || historicVariablesList.isEmpty()) {
			// A null or empty history counts as a first call: every variable is recorded and the
			// whole list is returned.
			historicVariablesList = (historicVariablesList != null) ? historicVariablesList : new HashMap<String, String>();
			
			for (GenericVariable var : list) {
				historicVariablesList.put(var.getGlobalId(), var.getValue());
			}

			return list;
		} else {
			// altrimenti restituisce solo le variabili il cui ultimo valore sia
			// diverso da quello precedente e riscrive historicVariablesList
			List<GenericVariable> filteredVariables = new ArrayList<GenericVariable>();
			Map<String, String> newHistory = new HashMap<String, String>();

			for (GenericVariable var : list) {
				boolean containedInHistory = historicVariablesList.containsKey(var.getGlobalId());
				String historyValue = (historicVariablesList.get(var.getGlobalId()) != null) ? historicVariablesList.get(var.getGlobalId()) : null;
				// A variable is dropped only when it was recorded with a non-null value equal to
				// its new one ignoring case; history {A: "1", B: "on"} with A "1", B "ON" and C
				// "7" passes only C.
				if ((containedInHistory && (historyValue != null && historyValue.equalsIgnoreCase(var.getValue())))) {
					newHistory.put(var.getGlobalId(), var.getValue());
					continue;
				} else {
					filteredVariables.add(var);
					newHistory.put(var.getGlobalId(), var.getValue());
				}

			}
			// The history is replaced rather than merged, so variables missing from this list are
			// forgotten, and an empty list here makes the next call pass everything.
			historicVariablesList = newHistory;
			return filteredVariables;
		}
	}
	
	/**
	 * Topic of a variable for the Urbana IoT services, as the Urbana IoT page adds them to the
	 * configuration: the device alias for LoRaWAN variables, otherwise the device id.
	 */
	protected String gettopic(String globalId) {
		int deviceId = GlobalIdUtil.getDeviceId(globalId);
		// Virtual global ids skip the lookups and use the device id.
		if (!GlobalIdUtil.isVirtualVariableGlobalId(globalId)) {
			Item item = xvarService.getItem(globalId);
			// The variable is looked up with the xmod key of the item's device and the item's
			// variable id; only a LorawanVariable switches the topic to the alias of the device
			// taken from the global id.
			Variable var = xmodService.getVariable(xcfgService.getDeviceXmodKey(item.getXvarElement().getDeviceId()),
					item.getXvarElement().getVariableId());
			if ((Object) var instanceof LorawanVariable) {
				return xcfgService.getDevice(deviceId).getAlias();
			}
		}
		// Otherwise the topic is the device id as a decimal string.
		return deviceId + "";
	}
	
}
