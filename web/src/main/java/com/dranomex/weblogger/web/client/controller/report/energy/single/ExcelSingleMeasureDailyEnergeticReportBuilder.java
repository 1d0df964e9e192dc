/*
 * Builds the Excel data for one variable's energy over a single day, as one column of 24 hourly
 * values. The energies are fetched through the base class getEnergies as a table keyed by variable
 * id and date. Each value is paired with its quality flag and a timestamp at the last second of
 * its hour.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.single;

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
 * Report excel dell'energetico di una variabile su un giorno (orario)
 */
public class ExcelSingleMeasureDailyEnergeticReportBuilder extends ExcelEnergeticReportBuilderBase {

	private final Logger logger = LoggerFactory.getLogger(ExcelSingleMeasureDailyEnergeticReportBuilder.class);

	private final Date day;
	
	private final String globalId;
	
	public ExcelSingleMeasureDailyEnergeticReportBuilder(Date day, String globalId) {
		// The base class gets false here, while the monthly Excel builder passes true.
		super(false);
		this.day = day;
		this.globalId = globalId;
	}

	@Override
	protected List<ExcelDataColumnBean> getExcelData() {
		logger.debug("getBeans");
		
		List<ExcelDataColumnBean> result = new ArrayList<ExcelDataColumnBean>();
		
		try {
			// With one id and one date, the table is read back with that same pair of keys.
			Table<String, Date, List<ValueWithQualityBean>> energies = getEnergies(
					Arrays.asList(globalId), 
					Arrays.asList(day));
			List<ValueWithQualityBean> data = energies.get(globalId, day);
			
			List<ExcelDataBean> beans = new ArrayList<ExcelDataBean>();
			// The list is indexed by hour of day, so it must hold at least 24 entries. Index 0 is
			// the first hour.
			for (int h=0; h < 24; h++) {
				ValueWithQualityBean energy = data.get(h);
				// For example, h = 0 gives 00:59:59 on the requested day, and h = 23 gives
				// 23:59:59.
				Date hour = getHourDate(day, h);
				ExcelDataBean bean = new ExcelDataBean(energy.getValue(), energy.isQuality(), hour);
				beans.add(bean);
			}
			
			ExcelDataColumnBean colBean = new ExcelDataColumnBean(globalId, beans);
			result.add(colBean);
			
		} catch (SQLException e) {
			logger.error("Errore durante la creazione dell'excel dati", e);
		}
		
		return result;
	}

	/**
	 * Keeps the calendar date of day in the default time zone, then overwrites the time with
	 * hour:59:59.000.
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
