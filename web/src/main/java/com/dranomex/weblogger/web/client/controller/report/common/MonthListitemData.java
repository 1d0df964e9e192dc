/*
 * List item pairing a zero-based month number, as used by Calendar.MONTH, with its display label.
 */
package com.dranomex.weblogger.web.client.controller.report.common;

public class MonthListitemData extends ListitemData<Integer> {

	public MonthListitemData(final Integer value, final String label) {
		super(value, label);
	}

	public int getMonthNum() {
		return getValue();
	}

}
