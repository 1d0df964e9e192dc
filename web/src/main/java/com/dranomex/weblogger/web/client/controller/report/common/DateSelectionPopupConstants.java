/*
 * Keys of the argument map handed to the date selection popup, and of the result map it gives back
 * on save.
 */
package com.dranomex.weblogger.web.client.controller.report.common;

public class DateSelectionPopupConstants {
	
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";

	public static final String IS_MONTH = "isMonth";

	public static final String TITLE = "title";
	
	public static final String RESULT_DATE = "date";
	
	private DateSelectionPopupConstants() {}

}
