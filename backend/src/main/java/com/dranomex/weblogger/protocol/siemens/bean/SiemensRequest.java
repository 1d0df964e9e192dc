/*
 * Pairs a CapClient with the SiemensVariable to read, so SiemensResponse and the controller's
 * cache key get both the connection and the function and parameter text from one object.
 */
package com.dranomex.weblogger.protocol.siemens.bean;

import com.dranomex.weblogger.protocol.siemens.schema.xmod.SiemensVariable;
import com.mcmspa.jfmx.siemens.cnc.CapClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiemensRequest {
	private static final Logger logger = LoggerFactory.getLogger(SiemensRequest.class);

	protected final CapClient client;
	protected final SiemensVariable variable;
	
	/**
	 * Both references are stored as given, with no null check.
	 */
	public SiemensRequest(CapClient client, SiemensVariable variable) {
		this.client = client;
		
        this.variable = variable;
	}

	/**
	 * @return the variable
	 */
	public SiemensVariable getVariable() {
		return variable;
	}

	/**
	 * @return the connection
	 */
	public CapClient getClient() {
		return client;
	}
	
}
