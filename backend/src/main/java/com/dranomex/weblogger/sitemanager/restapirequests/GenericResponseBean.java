/*
 * Holder filled once by the constructor; the code and success flag are kept alongside the message,
 * which is the only value with a getter.
 */
package com.dranomex.weblogger.sitemanager.restapirequests;

/**
 * Outcome of a cloud portal REST call that did not return its normal payload: the HTTP-like
 * status code, whether it succeeded and a message for the user.
 */
public class GenericResponseBean {

	private int code;
	private boolean success;
	private String message;

	public GenericResponseBean(int code, boolean success, String message) {
		this.code = code;
		this.success = success;
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
