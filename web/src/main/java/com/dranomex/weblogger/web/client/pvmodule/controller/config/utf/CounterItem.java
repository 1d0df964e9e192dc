/*
 * Immutable pair of a fiscal counter's global id and its display label; toString returns the
 * label, so any component that shows the object as text shows the label.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.config.utf;

/**
 * Item della combo di selezione del contatore fiscale.
 * 
 */
public class CounterItem {

	private final String globalId;
	private final String label;
	
	public CounterItem(String globalId, String label) {
		this.globalId = globalId;
		this.label = label;
	}
	
	public String getGlobalId() {
		return globalId;
	}
	
	public String getLabel() {
		return label;
	}
	
	@Override
	public String toString() {
		return label;
	}
	
}
