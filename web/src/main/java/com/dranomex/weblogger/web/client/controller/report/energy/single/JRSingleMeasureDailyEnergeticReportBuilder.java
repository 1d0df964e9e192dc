/*
 * Supplies the PDF-side pieces of a single-variable daily energy report for the
 * JRSingleEnergeticReportBuilder base. getBeans turns the hourly energy list for the variable and
 * date into 24 chart beans. The remaining overrides give the compiled report template, a title
 * holding the short date, and an hour TIME_UNIT parameter.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.single;

import com.dranomex.weblogger.web.client.controller.report.energy.common.JREnergeticReportGraphBean;
import com.dranomex.weblogger.web.client.controller.report.energy.common.JRSingleEnergeticReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.energy.common.ValueWithQualityBean;
import com.dranomex.weblogger.web.client.ui.VariableLabelUtils;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

public class JRSingleMeasureDailyEnergeticReportBuilder extends JRSingleEnergeticReportBuilder {

	private static String REPORT_PATH = "/jasperreports/energy/SingleMeasureEnergeticReport.jasper";
	
	private final Logger logger = LoggerFactory.getLogger(JRSingleMeasureDailyEnergeticReportBuilder.class);

	public JRSingleMeasureDailyEnergeticReportBuilder(Date day, String globalId, String contentType) {
		// Passes false as the first base argument, like the daily Excel builder.
		super(false, day, globalId, contentType);
	}

	@Override
	protected Collection<JREnergeticReportGraphBean> getBeans(Table<String, Date, List<ValueWithQualityBean>> energies) {
		logger.debug("getBeans");
		
		// Every bean carries the same series label, so the chart shows a single series.
		String serie = VariableLabelUtils.getFullyQualifiedLabel(globalId, false);
		List<JREnergeticReportGraphBean> beans = Lists.newArrayList();

		List<ValueWithQualityBean> hourlyEnergies = energies.get(globalId, date);
		// Hours 0 to 23 become the category labels "0" to "23". Each value is converted to a
		// double and keeps its quality flag.
		for (int h=0; h < 24; h++) {
			ValueWithQualityBean energy = hourlyEnergies.get(h);
			beans.add(new JREnergeticReportGraphBean(serie, String.valueOf(h), energy.getValue().doubleValue(), energy.isQuality()));
		}
		
		return beans;
	}

	@Override
	protected String getReportPagePath() {
		return REPORT_PATH;
	}

	@Override
	protected String getReportTitle() {
		// The title label is filled with the date in short format.
		return Labels.getLabel("reports.es.dailyReport.title", new Object[]{DateUtils.toDateString(date, DateFormat.SHORT)});
	}
	
	@Override
	protected void addAdditionalParams(Map<String, Object> params) {
		params.put("TIME_UNIT", Labels.getLabel("reports.es.timeunit.hour"));
	}

}
