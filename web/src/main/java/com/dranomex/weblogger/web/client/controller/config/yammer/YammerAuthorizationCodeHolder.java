/*
 * Static, process-wide slot for one authorization code. In YammerController the popup's OK
 * notifier stores the code here, and the timer poll reads it and then clears it.
 */
package com.dranomex.weblogger.web.client.controller.config.yammer;

public final class YammerAuthorizationCodeHolder {
	private static String code;

	public static void clearCode() {
		code = null;
	}

	public static boolean isCodeCleared() {
		// A code that is blank or only whitespace also counts as cleared, so the poll ignores it.
		return code == null || code.trim().isEmpty();
	}

	public static void setCode(final String code) {
		YammerAuthorizationCodeHolder.code = code;
	}

	public static String getCode() {
		return code;
	}

	private YammerAuthorizationCodeHolder() {
	}
}
