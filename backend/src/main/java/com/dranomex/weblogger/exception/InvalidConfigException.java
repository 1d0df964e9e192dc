/*
 * Checked exception with no added state: every constructor passes its message, cause or both
 * straight to Exception.
 */
package com.dranomex.weblogger.exception;

public class InvalidConfigException extends Exception {

	public InvalidConfigException() {
	}

	public InvalidConfigException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidConfigException(String message) {
		super(message);
	}

	public InvalidConfigException(Throwable cause) {
		super(cause);
	}
}
