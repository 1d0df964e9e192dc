package com.dranomex.weblogger.web.client.controller.devices.varselector;

/**
 * Interfaccia dell'evento per la selezione di una variabile nel VariableSelector.
 *
 */
public interface IVariableSelectionListener {

	/**
	 * Aggiornamento della variabile selezionata nel VariableSelector.
	 * @param data Variabile selezionata nel VariableSelector.
	 */
	void selectedVariable(CheckedVariableEvent data);
}
