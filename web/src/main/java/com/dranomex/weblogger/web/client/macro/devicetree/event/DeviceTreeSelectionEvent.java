/*
 * Defines a ZK event that describes what was picked in a device tree: a virtual-variable category,
 * a device, or a block inside a device. Callers cannot use the private constructor; they go
 * through three factory methods, and each one sets which fields mean something for its selection
 * type. The base event data is always null.
 */
package com.dranomex.weblogger.web.client.macro.devicetree.event;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;

public class DeviceTreeSelectionEvent extends Event {

	public enum SelectionType {
		VIRTUAL_VAR_CATEGORY, DEVICE, BLOCK
	}

	public static final String NAME = "onDeviceTreeDeviceSelect";

	private final SelectionType selectionType;

	/**
	 * Holds -1 for a virtual-variable category selection, which has no device.
	 */
	private final int deviceId;

	/**
	 * Set only for BLOCK selections; null for the other two types.
	 */
	private final String blockName;

	private DeviceTreeSelectionEvent(Component target, SelectionType selectionType, int deviceId, String blockName) {
		super(NAME, target, null);
		this.selectionType = selectionType;
		this.deviceId = deviceId;
		this.blockName = blockName;
	}

	public static DeviceTreeSelectionEvent createBlockSelection(Component target, int deviceId, String blockName) {
		return new DeviceTreeSelectionEvent(target, SelectionType.BLOCK, deviceId, blockName);
	}

	public static DeviceTreeSelectionEvent createDeviceSelection(Component target, int deviceId) {
		return new DeviceTreeSelectionEvent(target, SelectionType.DEVICE, deviceId, null);
	}

	public static DeviceTreeSelectionEvent createVirtualVarCategorySelection(Component target) {
		return new DeviceTreeSelectionEvent(target, SelectionType.VIRTUAL_VAR_CATEGORY, -1, null);
	}

	public SelectionType getSelectionType() {
		return selectionType;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getBlockName() {
		return blockName;
	}
}
