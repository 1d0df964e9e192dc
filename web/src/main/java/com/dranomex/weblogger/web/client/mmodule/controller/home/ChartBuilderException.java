/*
 * Checked exception carrying a display message for chart building, optionally wrapping the
 * underlying cause.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home;

public class ChartBuilderException extends Exception {

	public ChartBuilderException(String message, Throwable cause) {
        super(message, cause);
    }

	public ChartBuilderException(String message) {
        super(message);
    }
}
