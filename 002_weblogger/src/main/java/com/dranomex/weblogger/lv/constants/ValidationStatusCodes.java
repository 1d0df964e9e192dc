package com.dranomex.weblogger.lv.constants;

/**
 * Constants to store validation status
 * 
 * 1 : license expired
 * 2 : invalid license
 * 3 : incorrect time of system
 * 4 : mismatch product id
 * 5 : mismatch product edition
 * 6 : mismatch product version
 * 7 : mismatch hardware id
 * 8 : custom validation failed
 * 98 : floating license
 * 99 : other
 */
public class ValidationStatusCodes {

	/**
	 * Specific failures take 1 to 8. FLOATING_LICENSE and OTHER sit apart at 98 and 99, leaving 9
	 * to 97 free for new codes.
	 */
	public static final int LICENSE_EXPIRED= 1;
	public static final int LICENSE_INVALID = 2;
	public static final int INCORRECT_SYSTEM_TIME = 3;
	public static final int MISMATCH_PRODUCT_ID = 4;
	public static final int MISMATCH_PRODUCT_EDITION = 5;
	public static final int MISMATCH_PRODUCT_VERSION = 6;
	public static final int MISMATCH_HARDWARE_ID = 7;
	public static final int CUSTOM_VALIDATION_FAILED = 8;

	public static final int FLOATING_LICENSE = 98;
	public static final int OTHER = 99;
	
}
