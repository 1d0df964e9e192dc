/*
 * Checked base exception for license errors; each constructor forwards a message, a cause, or
 * both, to Exception.
 */
package com.dranomex.weblogger.lv.exception;

@SuppressWarnings("serial")
public class LicenseException extends Exception {

	public LicenseException(Throwable e) {
		super(e);
	}

	public LicenseException(String string) {
		super(string);
	}

	public LicenseException(String string, Throwable e) {
		super(string,e);
	}
	
}
