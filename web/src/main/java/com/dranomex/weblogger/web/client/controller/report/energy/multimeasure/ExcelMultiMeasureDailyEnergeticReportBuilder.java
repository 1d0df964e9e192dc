/*
 * Turns hourly energy readings for one day into spreadsheet columns, one column per variable id,
 * in the order of the id list given to the constructor. getExcelData runs a single getEnergies
 * query for all ids on that day. It then walks hours 0 to 23 of each id's list, pairing each value
 * and its quality flag with a timestamp built by getHourDate.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.multimeasure;

import com.dranomex.weblogger.web.client.controller.devices.chart.ExcelDataBean;
import com.dranomex.weblogger.web.client.controller.devices.chart.ExcelDataColumnBean;
import com.dranomex.weblogger.web.client.controller.report.energy.common.ExcelEnergeticReportBuilderBase;
import com.dranomex.weblogger.web.client.controller.report.energy.common.ValueWithQualityBean;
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
 * Report excel giornaliero con il dettaglio orario su piu' variabili.
 */
public class ExcelMultiMeasureDailyEnergeticReportBuilder extends ExcelEnergeticReportBuilderBase {
	
	/**
	 * Logger !
	 */
	private final Logger logger = LoggerFactory.getLogger(ExcelMultiMeasureDailyEnergeticReportBuilder.class);

	/**
	 * La data.
	 */
	private final Date day;
	
	/**
	 * Gli id delle variabili di interesse per il report.
	 */
	private final List<String> globalIds;

	public ExcelMultiMeasureDailyEnergeticReportBuilder(Date day, List<String> globalIds) {
		// Passes false to the base constructor, where the monthly builder passes true.
		super(false);
		this.day = day;
		this.globalIds = globalIds;
	}

	@Override
	protected List<ExcelDataColumnBean> getExcelData() {
		logger.debug("getBeans");
		List<ExcelDataColumnBean> result = new ArrayList<>();
		try {
			// All ids are queried at once for the single day, and each id's list is then read back
			// with that same day as the column key.
			Table<String, Date, List<ValueWithQualityBean>> energies = getEnergies(globalIds, Arrays.asList(day));
			for (String globalId : globalIds) {
				List<ExcelDataBean> beans = new ArrayList<>();
				List<ValueWithQualityBean> data = energies.get(globalId, day);
				// Reads exactly 24 entries, so every id must be present in the table with a list
				// of at least 24 values indexed by hour; a shorter list throws
				// IndexOutOfBoundsException.
				for (int h = 0; h < 24; h++) {
					ValueWithQualityBean energy = data.get(h);
					Date hour = getHourDate(day, h);
					ExcelDataBean bean = new ExcelDataBean(energy.getValue(), energy.isQuality(), hour);
					beans.add(bean);
				}
				ExcelDataColumnBean colBean = new ExcelDataColumnBean(globalId, beans);
				result.add(colBean);
			}
		} catch (SQLException e) {
			// A failure is only logged: the caller receives the columns built so far, which is an
			// empty list when getEnergies itself throws.
			logger.error("Errore durante la creazione dell'excel dati", e);
		}
		return result;
	}
	
	/**
	 * Stamps each value at the last second of its hour on the given day, in the default time zone:
	 * hour 13 becomes 13:59:59.000 and hour 0 becomes 00:59:59.000.
	 */
	private Date getHourDate(Date day, int hour) {
		Calendar date = Calendar.getInstance();
		date.setTime(day);
		date.set(Calendar.MILLISECOND, 0);
		date.set(Calendar.SECOND, 59);
		date.set(Calendar.MINUTE, 59);
		date.set(Calendar.HOUR_OF_DAY, hour);
		return date.getTime();
	}
}
