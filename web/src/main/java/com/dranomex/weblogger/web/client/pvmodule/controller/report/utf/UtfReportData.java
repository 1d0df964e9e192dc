/*
 * Immutable value for one day's row of the UTF report. It holds either three band values with
 * their derived sum, or a total alone, or nothing at all. All public constructors pass through the
 * private one, and the band sum is the only value it computes itself.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.report.utf;

import java.math.BigDecimal;

/**
 * Riga (giorno) della tabella del report UTF. Il giorno 0 e' il mese precedente.
 * Per i report "bt" sono valorizzate le fasce F1, F2, F3; per i report "mt" il totale impianto.
 * Un giorno senza dati ha tutti i valori null.
 */
public class UtfReportData {
	private final int day;
	private final BigDecimal f1;
	private final BigDecimal f2;
	private final BigDecimal f3;
	private final BigDecimal total;

	public UtfReportData(int day) {
		this(day, null, null, null, null);
	}

	public UtfReportData(int day, BigDecimal total) {
		this(day, null, null, null, total);
	}

	public UtfReportData(int day, BigDecimal f1, BigDecimal f2, BigDecimal f3) {
		// The total is derived only when all three bands are present; for example 1.5, 2.0 and 0.5
		// give 4.0. If any band is null the total stays null rather than being a partial sum.
		this(day, f1, f2, f3, (f1 != null && f2 != null && f3 != null) ? f1.add(f2).add(f3) : null);
	}

	private UtfReportData(int day, BigDecimal f1, BigDecimal f2, BigDecimal f3, BigDecimal total) {
		this.day = day;
		this.f1 = f1;
		this.f2 = f2;
		this.f3 = f3;
		this.total = total;
	}

	public int getDay() {
		return day;
	}

	public BigDecimal getF1() {
		return f1;
	}

	public BigDecimal getF2() {
		return f2;
	}

	public BigDecimal getF3() {
		return f3;
	}

	public BigDecimal getTotal() {
		return total;
	}
}
