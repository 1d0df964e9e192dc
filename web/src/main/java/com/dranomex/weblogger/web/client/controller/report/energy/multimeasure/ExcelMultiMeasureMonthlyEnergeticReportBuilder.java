/*
 * Turns daily energy totals for one month into spreadsheet columns, one per variable id, in the id
 * list's order. getExcelData queries all ids for the month in one getEnergies call and asks
 * DateUtils how many days the month has. For days 1 up to that count it takes the value at index
 * day minus one and stamps it with getDayDate.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.multimeasure;

import com.dranomex.weblogger.web.client.controller.devices.chart.ExcelDataBean;
import com.dranomex.weblogger.web.client.controller.devices.chart.ExcelDataColumnBean;
import com.dranomex.weblogger.web.client.controller.report.energy.common.ExcelEnergeticReportBuilderBase;
import com.dranomex.weblogger.web.client.controller.report.energy.common.ValueWithQualityBean;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.google.common.collect.Table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Report excel mensile con il dettaglio giornaliero su piu' variabili.
 */
public class ExcelMultiMeasureMonthlyEnergeticReportBuilder extends ExcelEnergeticReportBuilderBase {
	
	/**
	 * Logger !
	 */
	private final Logger logger = LoggerFactory.getLogger(ExcelMultiMeasureMonthlyEnergeticReportBuilder.class);

	/**
	 * Il mese.
	 */
	private final Date month;
	
	/**
	 * Gli id delle variabili di interesse per il report.
	 */
	private final List<String> globalIds;

	public ExcelMultiMeasureMonthlyEnergeticReportBuilder(Date month, List<String> globalIds) {
		// Passes true to the base constructor, where the daily builder passes false.
		super(true);
		this.month = month;
		this.globalIds = globalIds;
	}

	@Override
	protected List<ExcelDataColumnBean> getExcelData() {
		logger.debug("getBeans");
		List<ExcelDataColumnBean> result = new ArrayList<>();
		try {
			Table<String, Date, List<ValueWithQualityBean>> energies = getEnergies(globalIds, Arrays.asList(month));
			for (String globalId : globalIds) {
				List<ExcelDataBean> beans = new ArrayList<>();
				List<ValueWithQualityBean> data = energies.get(globalId, month);
				// The day count comes from the calendar rather than from the list size, so a
				// 31-day month needs at least 31 entries per id; any extra entries are ignored.
				int days = DateUtils.getDaysOfMonth(month);
				for (int d = 1; d <= days; d++) {
					// Day numbers are 1-based and list indexes 0-based: day 1 reads index 0 and
					// day 31 reads index 30.
					ValueWithQualityBean energy = data.get(d-1);
					Date day = getDayDate(month, d);
					ExcelDataBean bean = new ExcelDataBean(energy.getValue(), energy.isQuality(), day);
					beans.add(bean);
				}
				ExcelDataColumnBean colBean = new ExcelDataColumnBean(globalId, beans);
				result.add(colBean);
			}
		} catch (SQLException e) {
			// The error is only logged, and the columns completed before it are still returned.
			logger.error("Errore durante la creazione dell'excel dati", e);
		}
		return result;
	}
	
	/**
	 * Returns 23:59:59.000 on day d of the given month's year and month, in the default time zone;
	 * for d = 15 that is the fifteenth at 23:59:59. Only the day field differs between calls, so
	 * every bean in a column carries the same time of day.
	 */
	private Date getDayDate(Date month, int d) {
		Calendar date = Calendar.getInstance();
		date.setTime(month);
		date.set(Calendar.MILLISECOND, 0);
		date.set(Calendar.SECOND, 59);
		date.set(Calendar.MINUTE, 59);
		date.set(Calendar.HOUR_OF_DAY, 23);
		date.set(Calendar.DAY_OF_MONTH, d);
		return date.getTime();
	}
}
