/*
 * Expiry failure: the given expiredSince text becomes the message, and the status code is fixed to
 * LICENSE_EXPIRED through the superclass call.
 */
package com.dranomex.weblogger.lv.exception;

import com.dranomex.weblogger.lv.constants.ValidationStatusCodes;

@SuppressWarnings("serial")
public class LicenseExpiredException extends InvalidLicenseException {

	public LicenseExpiredException(String expiredSince) {
		super(expiredSince,ValidationStatusCodes.LICENSE_EXPIRED);
	}

}
