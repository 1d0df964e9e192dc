/*
 * Immutable summary whose fields are primitives set in the constructor, so min and max are never
 * null. Nothing here checks that count is non-negative or that min is not above max.
 */
package com.dranomex.weblogger.web.client.ui.chart;

/**
 * Risultato dell'analisi di una o piu' serie: numero di valori validi, minimo e massimo.
 */
public class SerieAnalysis {
	private final int count;
	private final double min;
	private final double max;

	public SerieAnalysis(int count, double min, double max) {
		this.count = count;
		this.min = min;
		this.max = max;
	}

	public int getCount() {
		return count;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}
}
