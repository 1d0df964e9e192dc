/*
 * Common contract for outgoing messages: each one renders itself as a JSON string.
 */
package com.dranomex.weblogger.messagebeans;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface ISendableMessage {

	/**
	 * Interface fields are implicitly public static final, so every implementer shares this one
	 * logger.
	 */
	final static Logger logger = LoggerFactory.getLogger(ISendableMessage.class);
	
	String toJson();
}
