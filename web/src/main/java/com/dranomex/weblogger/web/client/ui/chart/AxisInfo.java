/*
 * Immutable pair of Double bounds fixed at construction. Either value may be null, which means
 * that bound was not set.
 */
package com.dranomex.weblogger.web.client.ui.chart;

/**
 * Limiti imposti dall'utente per l'asse Y di una unita' di misura.
 * Un limite null lascia quello calcolato dalle serie.
 */
public class AxisInfo {
	private final Double min;
	private final Double max;

	public AxisInfo(Double min, Double max) {
		this.min = min;
		this.max = max;
	}

	public Double getMin() {
		return min;
	}

	public Double getMax() {
		return max;
	}
}
