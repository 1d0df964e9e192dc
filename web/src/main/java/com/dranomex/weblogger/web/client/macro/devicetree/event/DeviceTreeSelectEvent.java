/*
 * Defines a ZK event named onDeviceTreeSelect that passes an untyped payload straight to the base
 * Event, with no extra fields.
 */
package com.dranomex.weblogger.web.client.macro.devicetree.event;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class DeviceTreeSelectEvent extends Event {
	public static final String NAME = "onDeviceTreeSelect";

	public DeviceTreeSelectEvent(Component target, Object data) {
		super(NAME, target, data);
	}
}
