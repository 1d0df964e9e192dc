/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.dranomex.weblogger.web.client.controller.config.license;

public class CloudportalException extends Exception {

	public CloudportalException(String message) {
		super(message);
	}
}
