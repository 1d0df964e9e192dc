/*
 * An immutable sample made of a value, a quality flag and a timestamp; ExcelDataExporter writes it
 * as one row and highlights the row when quality is false.
 */
package com.dranomex.weblogger.web.client.controller.devices.chart;

import java.util.Date;

public class ExcelDataBean {
	private final Object value;
	
	private final boolean quality;
	
	private final Date time;
	
	public ExcelDataBean(final Object value, final boolean quality, final Date time) {
		this.value = value;
		this.quality = quality;
		this.time = time;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return the quality
	 */
	public boolean isQuality() {
		return quality;
	}

	/**
	 * @return the time
	 */
	public Date getTime() {
		return time;
	}
}
