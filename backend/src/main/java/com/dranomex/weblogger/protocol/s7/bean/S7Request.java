/*
 * Pairs an S7Client with the S7Variable it is meant to access; both references are final, set once
 * in the constructor and exposed only through getters.
 */
package com.dranomex.weblogger.protocol.s7.bean;

import com.dranomex.weblogger.protocol.s7.schema.xmod.S7Variable;

import moka7.S7Client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S7Request {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(S7Request.class);

	protected final S7Client client;
	protected final S7Variable variable;

	public S7Request(S7Client client, S7Variable variable) {
		super();
		this.client = client;
		this.variable = variable;
	}

	public S7Variable getVariable() {
		return variable;
	}

	public S7Client getClient() {
		return client;
	}

}
