/*
 * Supplies the monthly report with one row per day for several variables. getTableBeans sizes the
 * month from the first id's list in the energies table and builds rows numbered from 1, each
 * holding that day's value for every requested column. getGraphBeans emits one point per day per
 * id, with 1-based day labels. The month is the first element of the inherited dates list, and the
 * localized title is built from its month name and year.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.multimeasure;

import com.dranomex.weblogger.web.client.controller.report.energy.common.JREnergeticReportGraphBean;
import com.dranomex.weblogger.web.client.controller.report.energy.common.JREnergeticReportTableBean;
import com.dranomex.weblogger.web.client.controller.report.energy.common.JRMultiEnergeticReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.energy.common.ValueWithQualityBean;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.zkoss.util.resource.Labels;

/**
 * Per il report mensile e' previsto un dettaglio giornaliero su ogni giorno del mese.
 */
public class JRMultiMeasureMonthlyEnergyReportBuilder extends JRMultiEnergeticReportBuilder {

	/**
	 * Logger !
	 */
	private final Logger logger = LoggerFactory.getLogger(JRMultiMeasureMonthlyEnergyReportBuilder.class);
	
	public JRMultiMeasureMonthlyEnergyReportBuilder(Date month, List<String> globalIds, String contentType, boolean includeGraph) {
		// Passes true together with the month to the base builder; the daily builder passes false.
		super(true, month, globalIds, contentType, includeGraph);
	}

	@Override
	protected Collection<JREnergeticReportTableBean> getTableBeans(List columns, Table<String, Date, List<ValueWithQualityBean>> energies) {
		logger.debug("getTableBeans con colonne su {}", StringUtils.collectionToCommaDelimitedString(columns));
		List<JREnergeticReportTableBean> beans = Lists.newArrayList();
		Date month = getMonth();
		// The row count is the length of the first inherited id's list, not a calendar figure: if
		// it holds 30 values the table gets 30 rows, and every column's list must be at least that
		// long. globalIds must not be empty at this point.
		int daysOfMonth = energies.get(globalIds.get(0), month).size();
		for (int d = 0; d < daysOfMonth; d++) {
			// The capacity is only a size hint; each row holds columns.size() entries.
			List<ValueWithQualityBean> rowEnergies = Lists.newArrayListWithCapacity(daysOfMonth);
			for (int i = 0; i < columns.size(); i++) {
				String globalId = (String) columns.get(i);
				List<ValueWithQualityBean> dailyEnergies = energies.get(globalId, month);
				rowEnergies.add(dailyEnergies.get(d));
			}
			// Row d holds index d but is numbered d+1, so index 0 appears as day 1.
			beans.add(new JREnergeticReportTableBean(d+1, rowEnergies));
		}
		return beans;
	}
	
	@Override
	protected Collection<JREnergeticReportGraphBean> getGraphBeans(Table<String, Date, List<ValueWithQualityBean>> energies) {
		logger.debug("getGraphBeans");
		List<JREnergeticReportGraphBean> beans = Lists.newArrayList();
		Date month = getMonth();
		for (String globalId : globalIds) {
			List<ValueWithQualityBean> varEnergies = energies.get(globalId, month);
			String serie = getLegendItem(globalId);
			for (int i = 0; i < varEnergies.size(); i++) {
				ValueWithQualityBean energy = varEnergies.get(i);
				// The category label is the day number as text, "1" for index 0, which matches the
				// table numbering.
				beans.add(new JREnergeticReportGraphBean(serie, String.valueOf(i+1), energy.getValue().doubleValue(), energy.isQuality()));
			}
		}
		return beans;
	}

	private Date getMonth() {
		return dates.get(0);
	}
	
	@Override
	protected String getReportTitle() {
		Date month = getMonth();
		// The title gets two arguments: the month label from DateUtils and the year as a string.
		return Labels.getLabel("reports.emm.monthlyReport.title", new Object[]{DateUtils.getMonthLabel(month), String.valueOf(DateUtils.getYear(month))});
	}
}
