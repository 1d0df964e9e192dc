/*
 * Supplies the PDF-side pieces of a single-variable monthly energy report for the
 * JRSingleEnergeticReportBuilder base. getBeans reads the variable's daily energy list for the
 * month and makes one chart bean per calendar day. The other overrides give the same template as
 * the daily report, a title with the month name and year, and a day TIME_UNIT parameter.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.single;

import com.dranomex.weblogger.web.client.controller.report.energy.common.JREnergeticReportGraphBean;
import com.dranomex.weblogger.web.client.controller.report.energy.common.JRSingleEnergeticReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.energy.common.ValueWithQualityBean;
import com.dranomex.weblogger.web.client.ui.VariableLabelUtils;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

public class JRSingleMeasureMonthlyEnergeticReportBuilder extends JRSingleEnergeticReportBuilder {

	private static String REPORT_PATH = "/jasperreports/energy/SingleMeasureEnergeticReport.jasper";
	
	private final Logger logger = LoggerFactory.getLogger(JRSingleMeasureDailyEnergeticReportBuilder.class);

	public JRSingleMeasureMonthlyEnergeticReportBuilder(Date day, String globalId, String contentType) {
		// Passes true as the first base argument, like the monthly Excel builder.
		super(true, day, globalId, contentType);
	}

	@Override
	protected Collection<JREnergeticReportGraphBean> getBeans(Table<String, Date, List<ValueWithQualityBean>> energies) {
		logger.debug("getBeans");
		
		String serie = VariableLabelUtils.getFullyQualifiedLabel(globalId, false);
		List<JREnergeticReportGraphBean> beans = Lists.newArrayList();

		List<ValueWithQualityBean> dailyEnergies = energies.get(globalId, date);
		// The day count sets how many categories the chart has. For example, a 31-day month gives
		// labels "1" to "31" from list indexes 0 to 30.
		int days = DateUtils.getDaysOfMonth(date);
		for (int day=1; day <= days; day++) {
			ValueWithQualityBean value = dailyEnergies.get(day - 1);
			beans.add(new JREnergeticReportGraphBean(serie, String.valueOf(day), value.getValue().doubleValue(), value.isQuality()));
		}
		
		return beans;
	}

	@Override
	protected String getReportPagePath() {
		return REPORT_PATH;
	}

	@Override
	protected String getReportTitle() {
		// The title label is filled with the month name and the year as a string.
		return Labels.getLabel("reports.es.monthlyReport.title", 
				new Object[]{DateUtils.getMonthLabel(date), String.valueOf(DateUtils.getYear(date))});
	}
	
	@Override
	protected void addAdditionalParams(Map<String, Object> params) {
		params.put("TIME_UNIT", Labels.getLabel("reports.es.timeunit.day"));
	}

}
