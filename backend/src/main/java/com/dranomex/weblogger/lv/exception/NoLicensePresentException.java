/*
 * Signals that no license was found, with the given path as the message.
 */
package com.dranomex.weblogger.lv.exception;

@SuppressWarnings("serial")
public class NoLicensePresentException extends LicenseException {

	public NoLicensePresentException(String path) {
		super(path);
	}

}
