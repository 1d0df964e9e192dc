/*
 * Integer codes for license validation outcomes: 1 to 8 name specific failures, while 97, 98 and
 * 99 sit apart for the consumption threshold, a floating license and any other case.
 */
package com.dranomex.weblogger.lv.constants;

public class ValidationStatusCodes {

	public final static int LICENSE_EXPIRED = 1;
	public final static int LICENSE_INVALID = 2;
	public final static int INCORRECT_SYSTEM_TIME = 3;
	public final static int MISMATCH_PRODUCT_ID = 4;
	public final static int MISMATCH_PRODUCT_EDITION = 5;
	public final static int MISMATCH_PRODUCT_VERSION = 6;
	public final static int MISMATCH_HARDWARE_ID = 7;
	public final static int CUSTOM_VALIDATION_FAILED = 8;
	public final static int FLOATING_LICENSE = 98;
	public final static int COMSUPTION_THRESHOLD_REACHED = 97;
	public final static int OTHER = 99;
	
	
}
