/*
 * Checked exception carrying a user-facing message, and optionally the underlying cause, raised
 * when chart validation or generation fails.
 */
package com.dranomex.weblogger.web.client.ui.chart;

/**
 * Eccezione generata in fase di stampa grafico.
 *
 */
@SuppressWarnings("serial")
public class VariableChartBuilderException extends Exception {

	public VariableChartBuilderException(final String message, final Throwable cause) {
		super(message, cause);
	}


	public VariableChartBuilderException(final String message) {
		super(message);
	}
}
