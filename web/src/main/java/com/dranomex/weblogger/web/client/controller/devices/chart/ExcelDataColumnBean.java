/*
 * Pairs a variable's global id with its ordered samples; ExcelDataExporter turns each instance
 * into one two-column block in the sheet.
 */
package com.dranomex.weblogger.web.client.controller.devices.chart;

import java.util.List;

public class ExcelDataColumnBean {
	private final String globalId;
	
	private final List<ExcelDataBean> beans;
	
	public ExcelDataColumnBean(String globalId, List<ExcelDataBean> beans) {
		this.globalId = globalId;
		this.beans = beans;
	}

	/**
	 * @return the globalId
	 */
	public String getGlobalId() {
		return globalId;
	}

	/**
	 * @return the beans
	 */
	public List<ExcelDataBean> getBeans() {
		return beans;
	}
}
