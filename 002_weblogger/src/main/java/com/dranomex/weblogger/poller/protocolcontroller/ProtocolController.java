/*
 * Base for protocol-specific device readers. It holds the device configuration, port settings,
 * inter-request delay and a polling priority, while subclasses supply init, cleanup and readData.
 * Callers time a read cycle by calling startCycleTimeCount and then stopCycleTimeCount, which
 * files the elapsed milliseconds under the appender matching the priority.
 */
package com.dranomex.weblogger.poller.protocolcontroller;

import com.dranomex.weblogger.HighPriorityPollingCycleTimeAppender;
import com.dranomex.weblogger.IPollingCycleTimeAppender;
import com.dranomex.weblogger.LowPriorityPollingCycleTimeAppender;
import com.dranomex.weblogger.StandardPriorityPollingCycleTimeAppender;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.schema.commons.PollingPriority;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;
import com.dranomex.weblogger.schema.xmod.Variable;

import java.io.IOException;
import java.util.List;

public abstract class ProtocolController {

	protected Device device;
	/**
	 * Controllers that are never given a priority, such as the Modbus and simulation ones, stay at
	 * MEDIUM and report to the standard appender.
	 */
	private PollingPriority priority = PollingPriority.MEDIUM_PRIORITY;
	protected Port portSettings;
	/*
	 * delay between two consecutive requests to the device
	 */
	protected int requestDelay;
	private long startMillis;
	
	
	public ProtocolController(Port portSettings, Device deviceConfig, int requestDelay){
		this.device = deviceConfig;
		this.portSettings = portSettings;
		this.requestDelay = requestDelay;
		// Set at construction so that a stop call without a prior start measures from creation
		// time.
		this.startMillis = System.currentTimeMillis();
	}
	
	public abstract void init() throws ProtocolInitException, Exception;
	
	public abstract void cleanup();
	
	public void shutdown(){
		
	}
	
	public PollingPriority getPollingPriority(){
		return this.priority;
	}
	
	/**
	 * A null argument is ignored and the current priority is kept.
	 */
	public void setPriority(PollingPriority priority){
		if(priority != null){
			this.priority = priority;
		}
	}
	
	public void startCycleTimeCount(){
		this.startMillis = System.currentTimeMillis();
	}
	
	public void stopCycleTimeCount(){
		long stopMillis = System.currentTimeMillis();
		IPollingCycleTimeAppender appender = null;
		// HIGH and LOW each get their own appender; any other priority, MEDIUM included, goes to
		// the standard one.
		if(getPollingPriority().compareTo(PollingPriority.HIGH_PRIORITY) == 0){
			appender = HighPriorityPollingCycleTimeAppender.getIstance(); 
		}
		else if(getPollingPriority().compareTo(PollingPriority.LOW_PRIORITY) == 0){
			appender = LowPriorityPollingCycleTimeAppender.getIstance();
		}
		else{
			appender = StandardPriorityPollingCycleTimeAppender.getIstance();
		}
		// The elapsed time is recorded under the configured device id, e.g. a start at 1000 ms and
		// a stop at 1250 ms records 250.
		appender.setTime(device.getDeviceId(),stopMillis - startMillis);
	}
	
	/**
	 * Hook for weblogger restarts; does nothing by default.
	 */
	public void onWebloggerRestart() {
		
	}
	
	public abstract List<DeviceData> readData(List<Variable> readVarList) throws IOException, InterruptedException;
}
