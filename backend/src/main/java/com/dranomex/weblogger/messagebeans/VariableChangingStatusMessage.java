/*
 * A two-field reply bean, built either empty and filled through the setters or in one step with
 * the two-argument constructor; both paths run the ASendableMessage constructor first.
 */
package com.dranomex.weblogger.messagebeans;

/**
 * Outgoing reply to a write or file request: whether it succeeded and a text that tells what
 * happened (it starts with the request id for the part-program operations).
 */
public class VariableChangingStatusMessage extends ASendableMessage {

	/**
	 * Boxed, so an instance from the no-argument constructor has success null, not false, until it
	 * is set.
	 */
	private Boolean success;
	private String message;

	public VariableChangingStatusMessage() {
		super();
	}

	public VariableChangingStatusMessage(Boolean success, String message) {
		super();
		this.success = success;
		this.message = message;
	}

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
