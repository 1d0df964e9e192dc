/*
 * Represents one polled device and ties its ProtocolController to the variables that controller
 * reads. setDeviceXvarVariables splits a configured variable collection into two lists.
 * Non-virtual variables are kept as the poll list only when their xvar polling priority equals the
 * controller's priority. Virtual variables are all kept, whatever their priority. poll drives the
 * controller through its cycle-time reset, init, readData on the physical list, and cleanup.
 * Restart and shutdown are forwarded to the controller, and their errors are logged rather than
 * rethrown.
 */
package com.dranomex.weblogger.device;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.schema.commons.PollingPriority;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xmod.XmodVirtualVariable;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Device {
	
	private static final Logger logger = LoggerFactory.getLogger(Device.class);
	
	private final ProtocolController protocolController;
	private final List<Variable> physicalVariables;
	private final List<XmodVirtualVariable> virtualVariables;
	private final int deviceId;
	private final String deviceName;
	
	
	/**
	 * Both variable lists start empty, so poll reads nothing until setDeviceXvarVariables has been
	 * called.
	 */
	public Device(int deviceId, String deviceName, ProtocolController protocolController) {
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.protocolController = protocolController;
		this.virtualVariables = new LinkedList<XmodVirtualVariable>();
		this.physicalVariables = new LinkedList<Variable>();
	}
	
	/**
	 * Builds the same state as the three-argument constructor. The priority reported by
	 * getPollingPriority comes from the protocol controller.
	 */
	public Device(int deviceId, String deviceName, ProtocolController protocolController, PollingPriority pollingPriority) {
		this.deviceId = deviceId; 
		this.deviceName = deviceName; 
		this.protocolController = protocolController;
		this.virtualVariables = new LinkedList<XmodVirtualVariable>();
		this.physicalVariables = new LinkedList<Variable>();
	}

	public PollingPriority getPollingPriority() {
		return this.protocolController.getPollingPriority();
	}
	
	/**
	 * Appends to the existing lists and does not replace them, so calling this twice with the same
	 * collection duplicates every variable.
	 */
	public void setDeviceXvarVariables(Collection<Variable> deviceVariables) {
		this.physicalVariables.addAll(parsePhysicalVariables(deviceVariables));
		this.virtualVariables.addAll(parseVirtualVariables(deviceVariables));
	}
	
	/**
	 * Returns an immutable snapshot, so variables added later are not seen by a list obtained
	 * earlier.
	 */
	public List<Variable> getDevicePhysicalVariables() {
		return ImmutableList.copyOf(physicalVariables);
	}
	
	public List<XmodVirtualVariable> getDeviceVirtualVariables() {
		return ImmutableList.copyOf(virtualVariables);
	}
	
	public List<DeviceData> poll() throws Exception {
		try {
			logger.debug("Polling del device {}", deviceId);
			// Stopping and then starting the count restarts cycle timing for this poll. init must
			// run before readData.
			protocolController.stopCycleTimeCount();
			protocolController.startCycleTimeCount();
			protocolController.init();
			final List<DeviceData> toReturn = protocolController.readData(physicalVariables);
			return toReturn;
		} finally {
			// Cleanup runs whether readData returns or throws. Any exception still reaches the
			// caller.
			protocolController.cleanup();
		}
	}
	
	/**
	 * Catches Throwable so that a failing controller restart is only logged and never reaches the
	 * caller.
	 */
	public void onWebloggerRestart() {
		try {
			protocolController.onWebloggerRestart();
		} catch (Throwable t) {
			logger.error("Errore durante il restart del poller", t);
		}
	}

	public int getDeviceId() {
		return deviceId;
	}

	private List<Variable> parsePhysicalVariables(Collection<Variable> deviceVariablesToParse) {
		final List<Variable> parsedVariables = new LinkedList<Variable>();
		for (Variable variable : deviceVariablesToParse) {
			// The priority is looked up in XvarService for every variable, virtual ones included,
			// before the type check on the next line.
			PollingPriority varConfiguredPriority = 
					WebLoggerRegistry.get(XvarService.class).getItem(deviceId, variable.getVariableId()).getXvarElement().getPollingPriority();
			// Keeps a variable only if it is not virtual and its priority compares equal to the
			// controller's. For example, a variable configured with a different priority is left
			// out of this device's poll list.
			if (!(variable instanceof XmodVirtualVariable) && 
					(varConfiguredPriority.compareTo(protocolController.getPollingPriority()) == 0)) {
				parsedVariables.add(variable);
			}
		}
		return parsedVariables;
	}
	
	private List<XmodVirtualVariable> parseVirtualVariables(Collection<Variable> deviceVariablesToParse) {
		final List<XmodVirtualVariable> parsedVariables = new LinkedList<XmodVirtualVariable>();
		for (Variable variable : deviceVariablesToParse) {
			if (variable instanceof XmodVirtualVariable) {
				parsedVariables.add((XmodVirtualVariable) variable);
			}
		}
		return parsedVariables;
	}

	@Override
	public String toString() {
		return "Device [deviceId=" + deviceId + ", deviceName=" + deviceName
				+ "]";
	}
	
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * Shutdown failures are logged and swallowed, so callers can shut down several devices in a
	 * row.
	 */
	public void shutdownPoll() {
		try {
			this.protocolController.shutdown();
		} catch (Throwable t) {
			logger.error("Errore durante lo shutdown del poller", t);
		}
	}	
}
