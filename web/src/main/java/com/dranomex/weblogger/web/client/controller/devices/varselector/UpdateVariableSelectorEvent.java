/*
 * ZK event named onUpdateVariableSelector that carries a device id, a block name and a set of
 * selected variables in its own fields.
 */
package com.dranomex.weblogger.web.client.controller.devices.varselector;

import java.util.Set;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

/**
 * Evento di aggiornamento del selettore delle variabili.
 *
 */
public class UpdateVariableSelectorEvent extends Event {

	public static final String NAME = "onUpdateVariableSelector";
	
	private final int deviceId;
	private final String blockName;
	private final Set<String> selectedVariables;
	
	public UpdateVariableSelectorEvent(Component target, int deviceId, String blockName, Set<String> selectedVariables) {
		// Event data is left null, so listeners must read the values through the getters.
		super(NAME, target, null);
		this.selectedVariables = selectedVariables;
		this.deviceId = deviceId;
		this.blockName = blockName;
	}
	
	public int getDeviceId() {
		return deviceId;
	}
	
	public String getBlockName() {
		return blockName;
	}
	
	public Set<String> getSelectedVariables() {
		return selectedVariables;
	}
}
