/*
 * Pairs a report type code, held as the list item value, with its display label; getReportType
 * returns that value unchanged.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.report.utf;

import com.dranomex.weblogger.web.client.controller.report.common.ListitemData;

/**
 * Specializzazione di ListitemData per dati di tipo ReportType
 * 
 *
 */
public class ReportTypeListitemData extends ListitemData<String> {

	public ReportTypeListitemData(String value, String label) {
		super(value, label);
	}

	public String getReportType() {
		return this.getValue();
	}
}
