/*
 * Checked exception with the three usual constructors, which wrap a message, a cause, or both.
 * Callers must either declare it or catch it.
 */
package com.dranomex.weblogger.exception;

/**
 * Checked exception raised by a Notifier when a notification (e-mail, SMS) could not be sent.
 */
public class NotificationException extends Exception {

	public NotificationException(String message, Throwable cause) {
		super(message, cause);
	}

	public NotificationException(String message) {
		super(message);
	}

	public NotificationException(Throwable cause) {
		super(cause);
	}
}
