/*
 * Unchecked exception thrown when a class-based registry lookup finds nothing.
 */
package com.dranomex.weblogger.config.registry;

public class WebLoggerRegistryException extends RuntimeException {

	public WebLoggerRegistryException(String message) {
		super(message);
	}
}
