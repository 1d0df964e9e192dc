/*
 * Represents one polled device and runs its poll cycle through its protocol controller.
 * setDeviceXvarVariables splits configured variables into physical ones whose configured polling
 * priority equals the controller's, and all virtual ones. poll() resets the controller's
 * cycle-time count, initialises it, reads the physical variables not suppressed by an inactive
 * watched event, and calls cleanup whether or not the read succeeds. Restart and shutdown are
 * forwarded to the controller, with any Throwable logged instead of propagated.
 */
package com.dranomex.weblogger.device;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.protocolcontroller.DeviceData;
import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.schema.commons.PollingPriority;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.schema.xmod.XmodVirtualVariable;
import com.dranomex.weblogger.schema.xvar.XvarElement;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.xml.util.GlobalIdUtil;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Device {

	private static final Logger logger = LoggerFactory.getLogger(Device.class);
	
	private final ProtocolController protocolController;
	/**
	 * Holds only non-virtual variables whose configured priority matches the controller's.
	 */
	private final List<Variable> physicalVariables;
	private final List<XmodVirtualVariable> virtualVariables;
	private final int deviceId;
	private final String deviceName;
	
	public Device(int deviceId, String deviceName,ProtocolController protocolController){
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.protocolController = protocolController;
		this.virtualVariables = new LinkedList<XmodVirtualVariable>();
		this.physicalVariables = new LinkedList<Variable>();
	}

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
	 * Appends instead of replacing, so passing the same collection twice duplicates entries.
	 */
	public void setDeviceXvarVariables(Collection<Variable> deviceVariables){
		physicalVariables.addAll(parsePhysicalVariables(deviceVariables));
		virtualVariables.addAll(parseVirtualVariables(deviceVariables));
	}
	
	public List<Variable> getDevicePhysicalVariables(){
		// Returns an immutable copy, so callers cannot change the device's lists.
		return ImmutableList.copyOf(physicalVariables);
	}
	
	public List<XmodVirtualVariable> getDeviceVirtualVariables(){
		return ImmutableList.copyOf(virtualVariables);
	}



	public List<DeviceData> poll() throws Exception{
		List<DeviceData> toReturn = new ArrayList<DeviceData>();
		try{
			logger.debug("Polling del device {}",deviceId);
			// Stops any running count before starting a new one for this poll.
			protocolController.stopCycleTimeCount();
			protocolController.startCycleTimeCount();
			protocolController.init();
			List<Variable> filtered = filterVariables(physicalVariables);
			// Exceptions from init or readData reach the caller after cleanup runs; on success the
			// controller's list is returned.
			toReturn = protocolController.readData(filtered);
		}finally{
			protocolController.cleanup();
		}
		return toReturn;
	}
	
	// Drops variables bound to a configured watched event that is currently off
	private List<Variable> filterVariables(List<Variable> variables) {
		// Filters a copy, so removals leave physicalVariables unchanged.
		List<Variable> filtered = new ArrayList<Variable>(variables);
		Iterator<Variable> it = filtered.iterator();
		while (it.hasNext()) {
			Variable v = it.next();
			String globalId = GlobalIdUtil.createGlobalId(deviceId, v.getVariableId());
			// The configuration item is found by the global id built from this device id and the
			// variable id.
			XvarElement elem = WebLoggerRegistry.get(XvarService.class).getItem(globalId).getXvarElement();
			// A variable is kept when it has no watched event or its event is not configured; only
			// a configured event that is off removes it.
			if(elem.getWatchedEvent() != null && WebLoggerRegistry.get(XvarService.class).getEvent(elem.getWatchedEvent()) != null ){
				if(!WebLoggerRegistry.get(EventStatus.class).isEventOn(elem.getWatchedEvent())){
					it.remove();
				}
			}
		}
		
		return filtered;
	}

	public void onWebloggerRestart(){
		try{
			// Throwables are logged here, so a failing controller restart does not propagate to
			// the caller.
			protocolController.onWebloggerRestart();
		}catch (Throwable t){
			logger.error("Errore durante il restart del poller", t);
		}
	}

	private List<Variable> parsePhysicalVariables(Collection<Variable> deviceVariablesToParse){
		List<Variable> parsedVariables = new LinkedList<Variable>();
		for(Variable var : deviceVariablesToParse){
			// The lookup runs before the virtual-variable check, so it is made for virtual
			// variables too.
			PollingPriority varConfiguredPriority = WebLoggerRegistry.get(XvarService.class).getItem(getDeviceId(), var.getVariableId()).getXvarElement().getPollingPriority();
			// A variable is kept only when compareTo reports its configured priority equal to the
			// controller's; virtual variables are left out even when the priorities match.
			if(!(var instanceof XmodVirtualVariable) && (varConfiguredPriority.compareTo(protocolController.getPollingPriority()) == 0)){
				parsedVariables.add(var);
			}
		}
		return parsedVariables;
	}
	
	private List<XmodVirtualVariable> parseVirtualVariables(Collection<Variable> deviceVariablesToParse){
		List<XmodVirtualVariable> parsedVariables = new LinkedList<XmodVirtualVariable>();
		for(Variable var : deviceVariablesToParse){
			if(var instanceof XmodVirtualVariable){
				parsedVariables.add((XmodVirtualVariable) var);
			}
		}
		return parsedVariables;
	}

	public void shutdownPoll(){
		try{
			protocolController.shutdown();
		}catch(Throwable t){
			logger.error("Errore durante lo shutdown del poller", t);
		}
	}

	public int getDeviceId() {
		return deviceId;
	}
	
	public String getDeviceName() {
		return deviceName;
	}
	
	@Override
	public String toString() {
		return "Device [deviceId=" + deviceId + ", deviceName="
				+ deviceName + "]";
	}

	
	
	

}
