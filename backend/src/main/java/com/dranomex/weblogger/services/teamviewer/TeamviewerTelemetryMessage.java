/*
 * Serializes itself to JSON as an object holding a single metrics array.
 */
package com.dranomex.weblogger.services.teamviewer;

import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of a TeamViewer IoT "pushValues" request: the list of metric values of one sensor.
 */
public class TeamviewerTelemetryMessage implements ISendableMessage {

	/**
	 * Starts empty, so a message with no metrics still yields an empty array; after
	 * setMetrics(null) the default Gson in toJson omits the key.
	 */
	@SerializedName("metrics")
	@Expose
	private List<Metric> metrics = new ArrayList<Metric>();

	public List<Metric> getMetrics() {
		return metrics;
	}

	public void setMetrics(List<Metric> metrics) {
		this.metrics = metrics;
	}

	@Override
	public String toJson() {
		return new Gson().toJson(this);
	}
}
