/*
 * A mutable holder pairing one double value with two dates, d1 and d2; nothing here checks that d1
 * comes before d2 or that either is non-null.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.base;

import java.util.Date;

public class Differential {
	
	private double value;
	
	private Date d1;
	
	private Date d2;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public Date getD1() {
		return d1;
	}

	public void setD1(Date d1) {
		this.d1 = d1;
	}

	public Date getD2() {
		return d2;
	}

	public void setD2(Date d2) {
		this.d2 = d2;
	}

	public Differential(double value, Date d1, Date d2) {
		super();
		this.value = value;
		this.d1 = d1;
		this.d2 = d2;
	}

	@Override
	public String toString() {
		// The text is labelled EnergyDifferential, not Differential, so log searches must use that
		// prefix.
		return "EnergyDifferential [value=" + value + ", d1=" + d1 + ", d2=" + d2 + "]";
	}
}
