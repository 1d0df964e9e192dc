package com.dranomex.weblogger.web.client.controller.config.onedrive;

import java.util.UUID;

public final class MsGraphAuthorizationCodeHolder {
	private static String code;
	private static String state;
	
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
	
	/** A new random state for the authorization URL; the code page takes a code only with it. */
	public static String newState() {
		state = UUID.randomUUID().toString();
		return state;
	}
	
	public static boolean isState(String returnedState) {
		return state != null && state.equals(returnedState);
	}
	
	private MsGraphAuthorizationCodeHolder() {
		
	}
}
