/*
 * Builds the twelve month list items, numbered 0 to 11 in order. Each label comes from DateUtils
 * applied to the first day of that month in the current year.
 */
package com.dranomex.weblogger.web.client.controller.report.common;

import com.dranomex.weblogger.web.client.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class MonthListitemDataFactory {

	private MonthListitemDataFactory() {}

	public static ArrayList<MonthListitemData> getMonths() {

		ArrayList<MonthListitemData> months = new ArrayList<>();
		Calendar cal = Calendar.getInstance();
		// Day 1 exists in every month, so on the 31st setting month 1 still yields a February date
		// and the right label.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		for (int month = 0; month < 12; month++) {
			cal.set(Calendar.MONTH, month);
			months.add(new MonthListitemData(month, DateUtils.getMonthLabel(cal.getTime())));
		}

		return months;
	}

}
