package com.dranomex.weblogger.web.client.controller.devices.varselector;

/**
 * Evento di aggiornamento variabile selezionata nel VariableSelector.
 *
 */
public class CheckedVariableEvent {

	/**
	 * Plain holder, not a ZK event; passed to IVariableSelectionListener.
	 */
	private final DeviceVariableData data;
	
	public CheckedVariableEvent(DeviceVariableData data) {
		this.data = data;
	}

	public DeviceVariableData getData() {
		return data;
	}
}
