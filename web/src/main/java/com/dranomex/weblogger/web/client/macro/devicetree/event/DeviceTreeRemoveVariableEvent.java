/*
 * Defines a ZK event named onDeviceTreeRemoveVariable whose data is a variable's global id;
 * getGlobalId casts that data back to String.
 */
package com.dranomex.weblogger.web.client.macro.devicetree.event;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class DeviceTreeRemoveVariableEvent extends Event {
	public static final String NAME = "onDeviceTreeRemoveVariable";

	public DeviceTreeRemoveVariableEvent(Component target, String globalId) {
		super(NAME, target, globalId);

	}

	public String getGlobalId() {
		return (String) super.getData();
	}
}
