/*
 * Builds the Excel data for one variable's energy over a month, as one column with a value for
 * each day. The energies are fetched through the base class getEnergies as a table keyed by
 * variable id and month date. Each value keeps its quality flag and is stamped at 23:59:59 on its
 * day.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.single;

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
 * Report excel dell'energetico di una variabile su un mese (giornaliero)
 */
public class ExcelSingleMeasureMonthlyEnergeticReportBuilder extends ExcelEnergeticReportBuilderBase {

	private final Logger logger = LoggerFactory.getLogger(ExcelSingleMeasureMonthlyEnergeticReportBuilder.class);

	private final Date month;
	
	private final String globalId;
	
	public ExcelSingleMeasureMonthlyEnergeticReportBuilder(Date month, String globalId) {
		// The base class gets true here, while the daily Excel builder passes false.
		super(true);
		this.month = month;
		this.globalId = globalId;
	}

	@Override
	protected List<ExcelDataColumnBean> getExcelData() {
		logger.debug("getBeans");
		
		List<ExcelDataColumnBean> result = new ArrayList<ExcelDataColumnBean>();
		
		try {
			Table<String, Date, List<ValueWithQualityBean>> energies = getEnergies(
					Arrays.asList(globalId), 
					Arrays.asList(month));
			// The row and column keys are the same id and month date that were passed to
			// getEnergies.
			List<ValueWithQualityBean> data = energies.get(globalId, month);
			
			List<ExcelDataBean> beans = new ArrayList<ExcelDataBean>();
			// The loop runs once per calendar day. A 30-day month gives d from 1 to 30, which
			// reads list indexes 0 to 29.
			int days = DateUtils.getDaysOfMonth(month);
			for (int d=1; d <= days; d++) {
				ValueWithQualityBean energy = data.get(d - 1);
				Date day = getDayDate(month, d);
				ExcelDataBean bean = new ExcelDataBean(energy.getValue(), energy.isQuality(), day);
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
	 * Takes the year and month from month and sets the day to d at 23:59:59.000. For example, d =
	 * 5 gives the 5th at 23:59:59, whatever day month itself pointed to.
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
