/*
 * A ZK event named onRemoveVariable whose data is a list of variable global ids; getData returns
 * that data cast to a string list.
 */
package com.dranomex.weblogger.web.client.controller.devices.chart;

import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class RemoveVariableEvent extends Event {
	public static final String NAME = "onRemoveVariable";

	public RemoveVariableEvent(Component c, List<String> globalIds) {
		super(NAME, c, globalIds);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<String> getData() {
		return (List<String>) super.getData();
	}
}
