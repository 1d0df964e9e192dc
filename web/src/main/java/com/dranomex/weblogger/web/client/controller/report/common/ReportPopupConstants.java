/*
 * Keys of the argument map that generateReport passes to the report popup. It also holds further
 * keys for the popup's title, close notifier and send recipients.
 */
package com.dranomex.weblogger.web.client.controller.report.common;

public abstract class ReportPopupConstants {
	
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";

	public static final String DATA = "data";

	public static final String FILENAME = "filename";
	
	public static final String CONTENT_TYPE = "contentType";
	
	public static final String EMAIL_SUBJECT = "emailSubject";

	public static final String TITLE = "title";
	
	public static final String RESULT_SEND_RECIPIENTS = "sendRecipients";

}
