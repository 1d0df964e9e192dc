/*
 * Pairs a MIME content type, held as the list item value, with the label shown to the user;
 * getContentType returns that value unchanged.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.report.utf;

import com.dranomex.weblogger.web.client.controller.report.common.ListitemData;

/**
 * Specializzazione di ListitemData per dati di tipo ContentType
 *
 */
public class ReportContentTypeListitemData extends ListitemData<String> {

	public ReportContentTypeListitemData(String value, String label) {
		super(value, label);
	}

	public String getContentType() {
		return this.getValue();
	}
}
