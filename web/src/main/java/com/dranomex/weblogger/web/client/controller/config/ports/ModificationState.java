/*
 * Keeps one dirty flag and broadcasts it through java.util.Observable, so every setDirty call
 * notifies the observers, even when the value has not changed.
 */
package com.dranomex.weblogger.web.client.controller.config.ports;

import java.util.Observable;

/**
 * Stato di modifica della pagina: gli observer ricevono il nuovo valore (Boolean) a ogni
 * impostazione dello stato.
 */
public class ModificationState extends Observable {
	private boolean dirty;

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(final boolean dirty) {
		this.dirty = dirty;
		// Without setChanged, notifyObservers would send nothing.
		setChanged();
		notifyObservers(Boolean.valueOf(dirty));
	}

	/**
	 * Riporta lo stato a "non modificato".
	 */
	public void reset() {
		setDirty(false);
	}
}
