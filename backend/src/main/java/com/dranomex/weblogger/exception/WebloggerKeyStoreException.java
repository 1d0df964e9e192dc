/*
 * Checked exception with no fields of its own; each constructor forwards its message, cause or
 * both to Exception, so callers must handle it.
 */
package com.dranomex.weblogger.exception;

public class WebloggerKeyStoreException extends Exception {

	public WebloggerKeyStoreException() {
	}

	public WebloggerKeyStoreException(String message, Throwable cause) {
		super(message, cause);
	}

	public WebloggerKeyStoreException(String message) {
		super(message);
	}

	public WebloggerKeyStoreException(Throwable cause) {
		super(cause);
	}
}
