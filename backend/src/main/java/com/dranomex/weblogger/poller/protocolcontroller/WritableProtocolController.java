package com.dranomex.weblogger.poller.protocolcontroller;

import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xcfg.Port;

/**
 * WebloggerPoller
 * 
 * Base class for protocol controllers that can also write to the device.
 * 
 */
public abstract class WritableProtocolController extends ProtocolController {

	/**
	 * Adds only doWrite; polling, priority and cycle timing come from ProtocolController.
	 */
	public WritableProtocolController(Port portSettings, Device deviceConfig, int requestDelay) {
		super(portSettings, deviceConfig, requestDelay);
	}

	/**
	 * Performs the write operation towards the device.
	 * 
	 */
	public abstract void doWrite();

}
