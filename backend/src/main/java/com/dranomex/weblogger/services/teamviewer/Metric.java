package com.dranomex.weblogger.services.teamviewer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Metric {

	@SerializedName("value")
	@Expose
	private Object value;
	@SerializedName("metricId")
	@Expose
	private String metricId;

	/**
	 * 
	 * @return
	 *     The value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 
	 * @param value
	 *     The value
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * 
	 * @return
	 *     The metricId
	 */
	public String getMetricId() {
		return metricId;
	}

	/**
	 * 
	 * @param metricId
	 *     The metricId
	 */
	public void setMetricId(String metricId) {
		this.metricId = metricId;
	}

}
