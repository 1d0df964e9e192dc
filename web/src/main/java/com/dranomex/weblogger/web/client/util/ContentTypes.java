/*
 * Holds the MIME types of the report formats together with their file extensions. getExtension
 * maps a MIME string to its extension by exact, case-sensitive comparison.
 */
package com.dranomex.weblogger.web.client.util;

public class ContentTypes {
	
    public static final String PDF = "application/pdf";
    public static final String DOCX = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    public static final String ODT = "application/vnd.oasis.opendocument.text";
    public static final String RTF = "application/rtf";
    public static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    
    public static final String PDF_EXTENSION = "pdf";
    public static final String DOCX_EXTENSION = "docx";
    public static final String ODT_EXTENSION = "odt";
    public static final String RTF_EXTENSION = "rtf";
    public static final String XLSX_EXTENSION = "xlsx";
    
	/**
	 * The constructor is private, so the class is only used through its constants and static
	 * method.
	 */
	private ContentTypes() {
		
	}
	
    public static String getExtension(String type) {
    	if (type.equals(PDF)) return PDF_EXTENSION;
    	if (type.equals(DOCX)) return DOCX_EXTENSION;
    	if (type.equals(ODT)) return ODT_EXTENSION;
    	if (type.equals(RTF)) return RTF_EXTENSION;
    	if (type.equals(XLSX)) return XLSX_EXTENSION;
    	
    	// An unlisted type throws IllegalArgumentException with no message, and a null type throws
    	// NullPointerException at the first equals.
    	throw new IllegalArgumentException();
    }
}
