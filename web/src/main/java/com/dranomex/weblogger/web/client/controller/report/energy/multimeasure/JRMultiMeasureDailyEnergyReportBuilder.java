/*
 * Supplies the daily report with hourly rows for several variables. The inherited builder holds
 * the ids and dates. getTableBeans turns the energies table into 24 rows, each holding one value
 * per requested column, while getGraphBeans flattens every id's list into series points labelled
 * by hour index. Both read the day from the first element of the inherited dates list, and
 * getReportTitle formats that same day into a localized label.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.multimeasure;

import com.dranomex.weblogger.web.client.controller.report.energy.common.JREnergeticReportGraphBean;
import com.dranomex.weblogger.web.client.controller.report.energy.common.JREnergeticReportTableBean;
import com.dranomex.weblogger.web.client.controller.report.energy.common.JRMultiEnergeticReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.energy.common.ValueWithQualityBean;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.zkoss.util.resource.Labels;

/**
 * Per il report giornaliero e' prevista un dettaglio orario su 24h.
 */
public class JRMultiMeasureDailyEnergyReportBuilder extends JRMultiEnergeticReportBuilder {

	/**
	 * Logger !
	 */
	private final Logger logger = LoggerFactory.getLogger(JRMultiMeasureDailyEnergyReportBuilder.class);

	public JRMultiMeasureDailyEnergyReportBuilder(Date day, List<String> globalIds, String contentType, boolean includeGraph) {
		// Passes false together with the day to the base builder; the monthly builder passes true.
		super(false, day, globalIds, contentType, includeGraph);
	}

	@Override
	protected Collection<JREnergeticReportTableBean> getTableBeans(List columns, Table<String, Date, List<ValueWithQualityBean>> energies) {
		logger.debug("getTableBeans con colonne su {}", StringUtils.collectionToCommaDelimitedString(columns));
		List<JREnergeticReportTableBean> beans = new ArrayList<>();
		Date day = getDay();
		// Hours form the outer loop, so row h gathers hour h of every column in the order of the
		// columns list; each id's list must hold at least 24 values.
		for (int h = 0; h < 24; h++) {
			// The capacity is only a size hint; each row ends up with columns.size() entries.
			List<ValueWithQualityBean> rowEnergies = Lists.newArrayListWithCapacity(24);
			for (int i = 0; i < columns.size(); i++) {
				// columns is a raw List whose entries are cast to String ids, so a non-String
				// entry throws ClassCastException.
				String globalId = (String) columns.get(i);
				List<ValueWithQualityBean> hourlyEnergies = energies.get(globalId, day);
				rowEnergies.add(hourlyEnergies.get(h));
			}
			beans.add(new JREnergeticReportTableBean(h, rowEnergies));
		}
		return beans;
	}
	
	@Override
	protected Collection<JREnergeticReportGraphBean> getGraphBeans(Table<String, Date, List<ValueWithQualityBean>> energies) {
		logger.debug("getGraphBeans");
		List<JREnergeticReportGraphBean> beans = Lists.newArrayList();
		Date day = getDay();
		// Iterates the inherited globalIds rather than the columns list, and takes as many points
		// as each list holds instead of a fixed 24; the category is the zero-based hour as text,
		// "0" to "23" for a full day.
		for (String globalId : globalIds) {
			List<ValueWithQualityBean> varEnergies = energies.get(globalId, day);
			String serie = getLegendItem(globalId);
			for (int time = 0; time < varEnergies.size(); time++) {
				ValueWithQualityBean energy = varEnergies.get(time);
				beans.add(new JREnergeticReportGraphBean(serie, String.valueOf(time), energy.getValue().doubleValue(), energy.isQuality()));
			}
		}
		return beans;
	}

	private Date getDay() {
		// The first inherited date is taken as the report day.
		return dates.get(0);
	}
	
	@Override
	protected String getReportTitle() {
		// The label key receives the day, formatted by DateUtils, as its only argument.
		return Labels.getLabel("reports.emm.dailyReport.title", new Object[]{DateUtils.toDateString(getDay(), 3)});
	}
}
