/*
 * Wraps one configuration Device with the editing state a device list needs: whether it is
 * existing, new or deleted, a checked flag and a port-changed flag. Port lookups and online status
 * are not stored but read on each call from the XcfgService and DeviceStatus obtained through
 * WebLoggerRegistry, so results follow the current registry contents.
 */
package com.dranomex.weblogger.web.client.controller.config.devices.data;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.EthernetPort;
import com.dranomex.weblogger.schema.xcfg.Loopback;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xcfg.Simulation;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.web.client.ui.util.XcfgPortComparator;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DeviceData {
	
	/**
	 * Lifecycle state of the wrapped device in the editor; NEW makes isOnLine skip the status
	 * lookup.
	 */
	public enum Status {
		EXISTANT, NEW, DELETED
	}

	private final Device device;
	/**
	 * Mutable, unlike device, so setStatus can move an entry between states, for example to
	 * DELETED.
	 */
	private Status status;
	private boolean checked;
	private boolean portChanged;

	public DeviceData(Device device, Status status) {
		this.device = device;
		this.status = status;
	}
	
	public Device getDevice() {
		return device;
	}
	
	public Status getStatus() {
		return status;
	}
	
	/**
	 * Removes the ports the device's protocol cannot use and returns an immutable copy sorted by
	 * XcfgPortComparator. For mqtt, smartrob or kognifai (matched case-insensitively) only
	 * MqttPort, Loopback and Simulation ports remain. For mtconnect only EthernetPort, Loopback
	 * and Simulation ports remain. For any other protocol every port is kept except hidden ones
	 * and MqttPort. The first two branches do not check isHidden.
	 */
	public List<Port> getCompatiblePorts() {
		final XcfgService srv = WebLoggerRegistry.get(XcfgService.class);
		// Copied into a new list so that it.remove() below changes only this list and not the
		// service's port collection.
		Collection<Port> ports = Lists.newArrayList(srv.getPorts());
		
		if (device.getProtocol().equalsIgnoreCase("mqtt")
				|| device.getProtocol().equalsIgnoreCase("smartrob")
				|| device.getProtocol().equalsIgnoreCase("kognifai")) {
			final Iterator<Port> it = ports.iterator();
			while (it.hasNext()) {
				Port p = it.next();
				if (!(p instanceof MqttPort)
						&& !(p instanceof Loopback)
						&& !(p instanceof Simulation)) {
					it.remove();
				}
			}
			return Ordering.from(new XcfgPortComparator()).immutableSortedCopy(ports);
			
		} else if (device.getProtocol().equalsIgnoreCase("mtconnect")) {
			final Iterator<Port> it = ports.iterator();
			while (it.hasNext()) {
				Port p = it.next();
				if (!(p instanceof EthernetPort)
						&& !(p instanceof Loopback)
						&& !(p instanceof Simulation)) {
					it.remove();
				}
			}
			return Ordering.from(new XcfgPortComparator()).immutableSortedCopy(ports);
			
		} else {
			final Iterator<Port> it = ports.iterator();
			while (it.hasNext()) {
				Port p = it.next();
				if (p.isHidden() || p instanceof MqttPort) {
					it.remove();
				}
			}
			return Ordering.from(new XcfgPortComparator()).immutableSortedCopy(ports);
			
		}
	}
	
	public Port getPort() {
		final XcfgService srv = WebLoggerRegistry.get(XcfgService.class);
		// A device without a port id has no port, so null is returned without asking the service.
		if (device.getPortId() == null) {
			return null;
		} else {
			return srv.getPort(device.getPortId());
		}
	}
	
	public void setStatus(Status status) {
		this.status = status;
	}
	
	public boolean isChecked() {
		return checked;
	}
	
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public boolean isPortChanged() {
		return portChanged;
	}
	
	public void setPortChanged(boolean changed) {
		this.portChanged = changed;
	}
	
	public Boolean isOnLine () {
		// Returns null rather than false for a NEW device, so callers get three outcomes: null,
		// true or false.
		if (status == Status.NEW) return null;
		return WebLoggerRegistry.get(DeviceStatus.class).getOnlineDeviceIds().contains(device.getDeviceId());
	}
	
	public boolean isDisconnected () {
		final DeviceStatus status = WebLoggerRegistry.get(DeviceStatus.class);
		final boolean notOnline = !status.getOnlineDeviceIds().contains(device.getDeviceId());
		final boolean notOffline = !status.getOfflineDeviceIds().contains(device.getDeviceId());
		// True only when the device id is in neither the online nor the offline id set.
		return notOnline && notOffline;
	}
}
