/*
 * Builds a new JasperReports exporter for a MIME type taken from ContentTypes, the counterpart of
 * ContentTypes.getExtension.
 */
package com.dranomex.weblogger.web.client.util;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.oasis.JROdtExporter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;

public class JasperUtils {	
	
	private JasperUtils() {
		
	}

    public static JRAbstractExporter createExporter(String type) {
    	if (type.equals(ContentTypes.RTF)) return new JRRtfExporter();
    	if (type.equals(ContentTypes.DOCX)) return new JRDocxExporter();
    	if (type.equals(ContentTypes.ODT)) return new JROdtExporter();
    	if (type.equals(ContentTypes.PDF)) return new JRPdfExporter();
    	
    	// XLSX has an extension in ContentTypes but no branch here, so it throws like any unknown
    	// type.
    	throw new RuntimeException("Report non gestito");
    }
    
}
