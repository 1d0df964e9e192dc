/*
 * Holds one authorization code in a static field shared by the whole JVM. A page stores the code,
 * and a polling controller consumes and clears it.
 */
package com.dranomex.weblogger.web.client.controller.config.onedrive;

public final class MsGraphAuthorizationCodeHolder {
	private static String code;
	
	public static void clearCode() {
		code = null;
	}
	
	public static boolean isCodeCleared() {
		return code == null || code.trim().isEmpty();
	}
	
	public static void setCode(String code) {
		MsGraphAuthorizationCodeHolder.code = code;
	}
	
	public static String getCode() {
		return code;
	}
	
	private MsGraphAuthorizationCodeHolder() {
		
	}
}
