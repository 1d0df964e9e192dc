/*
 * Carries a numeric validation status next to the message, so a caller can choose a user-facing
 * label without parsing text. Both constructors set the status, and the second one also keeps the
 * cause.
 */
package com.dranomex.weblogger.lv.exception;

/**
 * The license is present but not valid. The status code is one of ValidationStatusCodes and
 * selects the "config.license.errorCode.&lt;code&gt;" label shown to the user.
 */
@SuppressWarnings("serial")
public class InvalidLicenseException extends LicenseException {

	private final int statusCode;

	public InvalidLicenseException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
	}

	public InvalidLicenseException(String message, Throwable cause, int statusCode) {
		super(message, cause);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

}
