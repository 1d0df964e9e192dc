package com.dranomex.weblogger.teamviewer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson bean mapped to the JSON keys "value" and "metricId". value is an Object, so it can hold any
 * JSON type.
 */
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
	* The value
	*/
	public Object getValue() {
	return value;
	}
	
	/**
	* 
	* @param object
	* The value
	*/
	public void setValue(Object object) {
	this.value = object;
	}
	
	/**
	* 
	* @return
	* The metricId
	*/
	public String getMetricId() {
	return metricId;
	}
	
	/**
	* 
	* @param metricId
	* The metricId
	*/
	public void setMetricId(String metricId) {
	this.metricId = metricId;
	}

}
