/*
 * Defines a ZK event named onSimpleFilterChange that carries the new filter string as data and the
 * SimpleFilterComponent that raised it as source; getData narrows the data to String, and
 * getFilter returns the same value.
 */
package com.dranomex.weblogger.web.client.macro.simplefilter.event;

import com.dranomex.weblogger.web.client.macro.simplefilter.SimpleFilterComponent;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class SimpleFilterChangeEvent extends Event {
	public static final String NAME = "onSimpleFilterChange";

	private SimpleFilterComponent source;

	public SimpleFilterChangeEvent(Component target, SimpleFilterComponent source, String filter) {
		super(NAME, target, filter);
		this.source = source;
	}

	public SimpleFilterComponent getSource() {
		return source;
	}

	@Override
	public String getData() {
		return (String) super.getData();
	}

	public String getFilter() {
		return getData();
	}
}
