/*
 * Holds one editable row of the automatic reports grid: the set of variable ids the report covers,
 * its send frequency, name, chosen report type and enabled flag. How many ids the row has decides
 * which report types it may offer. Three static lists hold the selectable types, with labels and
 * tooltips looked up through ZK's Labels once, when the class is loaded.
 */
package com.dranomex.weblogger.web.client.controller.config.automaticReports;

import com.dranomex.weblogger.web.client.schema.reports.ReportType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.zkoss.util.resource.Labels;

public class AutoReportModel {
	/**
	 * Report associati a variabili singole
	 */
	public static final List<ReportTypeListitemData> SINGLE_VAR_REPORT_TYPES = ImmutableList
			.of(new ReportTypeListitemData(
					ReportType.SINGLE_MEASURE.value(),
					Labels.getLabel("config.autoReports.singleMeasure.label"),
					Labels.getLabel("config.autoReports.singleMeasure.tooltip")));
	
	/**
	 * Report associati a multiple variabili
	 */
	public static final List<ReportTypeListitemData> MULTI_VAR_REPORT_TYPES = ImmutableList
			.of(new ReportTypeListitemData(
					ReportType.MEASURE_COMPARE.value(),
					Labels.getLabel("config.autoReports.measureCompare.label"),
					Labels.getLabel("config.autoReports.measureCompare.tooltip")));
	
	/**
	 * Tutti i tipi di report previsti dal sistema
	 */
	public static final List<ReportTypeListitemData> ALL_VAR_REPORT_TYPES = new ImmutableList.Builder<ReportTypeListitemData>()
			.addAll(MULTI_VAR_REPORT_TYPES).addAll(SINGLE_VAR_REPORT_TYPES)
			.build();
	
	/**
	 * The constructor and setGlobalIds copy ids into this set, so later changes to the passed
	 * collection don't reach the row, but getGlobalIds returns the set itself.
	 */
	private final Set<String> globalIds = Sets.newHashSet();
	private String frequency;
	private String name;
	private ReportTypeListitemData reportType;
	/**
	 * New rows start enabled, with no type, frequency or name.
	 */
	private boolean enabled = true;

	public AutoReportModel(Set<String> globalIds) {
		this.globalIds.addAll(globalIds);
	}

	public ReportTypeListitemData getReportType() {
		return reportType;
	}

	public void setReportType(ReportTypeListitemData reportType) {
		this.reportType = reportType;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Set<String> getGlobalIds() {
		return globalIds;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGlobalIds(Collection<String> globalIds) {
		this.globalIds.clear();
		this.globalIds.addAll(globalIds);
	}
	
	/**
	 * No ids gives a new empty list, one id the single-variable types and two or more the
	 * multi-variable types; for example a row with ids a and b can only be a measure comparison.
	 */
	public List<ReportTypeListitemData> getAssociatedReportTypeModel() {
		if(globalIds.size() == 0) {
			return new ArrayList<ReportTypeListitemData>();
		} else if(globalIds.size() == 1) {
			return SINGLE_VAR_REPORT_TYPES;
		} else {
			return MULTI_VAR_REPORT_TYPES;
		}
	}

	@Override
	public String toString() {
		return "AutoReportModel [globalIds=" + globalIds + ", frequency="
				+ frequency + ", name=" + name + ", reportType=" + reportType
				+ ", enabled=" + enabled + "]";
	}
}
