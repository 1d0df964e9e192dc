/*
 * Adds a tooltip to a string-valued ListitemData, so each report type choice carries its value,
 * its label and its hover text.
 */
package com.dranomex.weblogger.web.client.controller.config.automaticReports;

import com.dranomex.weblogger.web.client.controller.report.common.ListitemData;

public class ReportTypeListitemData extends ListitemData<String> {
	private final String tooltip;

	public ReportTypeListitemData(String value, String label, String tooltip) {
		super(value, label);
		this.tooltip = tooltip;
	}

	public String getTooltip() {
		return tooltip;
	}
}
