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

/**
 * Base for a device poller: init once, readData each cycle, cleanup to release resources, with
 * cycle time measured between start and stop calls.
 */
public abstract class ProtocolController {

	protected Device deviceConfig;
	protected Port portSettings;
	protected int requestDelay;

	private long startMillis;
	/**
	 * Defaults to MEDIUM_PRIORITY; setPriority ignores null, so this is never null.
	 */
	private PollingPriority priority = PollingPriority.MEDIUM_PRIORITY;

	public ProtocolController(Port portSettings, Device deviceConfig, int requestDelay) {
		this.deviceConfig = deviceConfig;
		this.portSettings = portSettings;
		this.requestDelay = requestDelay;
		// Set here too, so a stop before any startCycleTimeCount measures from construction.
		this.startMillis = System.currentTimeMillis();
	}

	/**
	 * Restituisce la priorita di polling di questo device
	 * 
	 * @return
	 */
	public PollingPriority getPollingPriority() {
		return priority;
	}

	public void setPriority(PollingPriority priority) {
		if (priority != null) {
			this.priority = priority;
		}
	}

	public void startCycleTimeCount() {
		startMillis = System.currentTimeMillis();
	}

	/**
	 * Calcola il tempo trascorso dall'ultimo startCycleTimeCount e lo registra nell'appender
	 * corrispondente alla priorita' di polling del device.
	 */
	public void stopCycleTimeCount() {
		long stopMillis = System.currentTimeMillis();
		IPollingCycleTimeAppender appender = null;
		// HIGH and LOW have their own appenders; every other priority, MEDIUM included, goes to
		// the standard one.
		if (getPollingPriority().compareTo(PollingPriority.HIGH_PRIORITY) == 0) {
			appender = HighPriorityPollingCycleTimeAppender.getIstance();
		} else if (getPollingPriority().compareTo(PollingPriority.LOW_PRIORITY) == 0) {
			appender = LowPriorityPollingCycleTimeAppender.getIstance();
		} else {
			appender = StandardPriorityPollingCycleTimeAppender.getIstance();
		}
		// Elapsed milliseconds keyed by device id, e.g. start 1000 and stop 1250 records 250.
		appender.setTime(deviceConfig.getDeviceId(), stopMillis - startMillis);
	}

	/**
	 * Operazioni di inizializzazione delle risorse
	 * 
	 * @throws Exception
	 */
	public abstract void init() throws ProtocolInitException, Exception;

	/**
	 * Rilascia tutte le risorse allocate durante l' inizializzazione.
	 * 
	 */
	public abstract void cleanup();

	/**
	 * Rilascia tutte le risorse quando il servizio di poller va in chiusura (es. controller che hanno risorse che e' bene rilasciare alla chiusura del processo di polling)
	 * 
	 */
	public void shutdown() {
	}

	/**
	 * Perform operations on a Weblogger Restart
	 * 
	 */
	public void onWebloggerRestart() {
	}

	/**
	 * ProtocolControllerUtils can add null-valued entries for variables this read did not return.
	 */
	public abstract List<DeviceData> readData(List<Variable> variables) throws IOException, InterruptedException;

	public Device getDeviceConfig() {
		return deviceConfig;
	}

}
