/*
 * Checked exception that carries only a message, with no cause attached, so callers must catch or
 * declare it.
 */
package com.dranomex.weblogger.sitemanager.communication;

/**
 * Error of a call to the cloud portal REST API, e.g. a request that cannot be made because the
 * configuration lacks the credentials.
 */
public class RestApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public RestApiException(String message) {
		super(message);
	}
}
