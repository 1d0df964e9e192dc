/*
 * Supplies the report output formats for a selection list: PDF, DOCX, RTF and ODT, each given as a
 * MIME type with its display label.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.report.utf;

import java.util.ArrayList;

/**
 * Creatore dei ContentType dei report per la lista
 * 
 *
 */
public class ReportContentTypeListitemDataFactory {

	public static ArrayList<ReportContentTypeListitemData> getContentTypes() {
		// A new list is built on every call, so a caller may change it without affecting others.
		// The order of the adds is the order shown in the list.
		ArrayList<ReportContentTypeListitemData> contentTypes = new ArrayList<ReportContentTypeListitemData>();
		contentTypes.add(new ReportContentTypeListitemData("application/pdf", "Adobe Acrobat (PDF)"));
		contentTypes.add(new ReportContentTypeListitemData(
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document", "Word (docx)"));
		contentTypes.add(new ReportContentTypeListitemData("application/rtf", "Word (RTF)"));
		contentTypes.add(new ReportContentTypeListitemData("application/vnd.oasis.opendocument.text", "OpenOffice (ODT)"));
		return contentTypes;
	}

	private ReportContentTypeListitemDataFactory() {
	};
}
