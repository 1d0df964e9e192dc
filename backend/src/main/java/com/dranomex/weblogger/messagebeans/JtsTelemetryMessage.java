/*
 * Outgoing telemetry message that describes a sampled time window (sample count, delay between
 * samples, start and end times in milliseconds) together with the VariableBean values for it; the
 * getter creates the list on demand.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.beans.VariableBean;

import java.util.ArrayList;
import java.util.List;

public class JtsTelemetryMessage extends ASendableMessage {

	/**
	 * Sample count and delay are ints, but the window bounds are longs because epoch milliseconds
	 * do not fit in an int.
	 */
	private int samples;
	private int samplesDelayMillisUTC;
	private long startTimeMillisUTC;
	private long endTimeMillisUTC;
	private List<VariableBean> telemetryDataList;

	/**
	 * Even without an explicit super() call, the base constructor still runs implicitly, so the
	 * name and timestamp are set here too.
	 */
	public JtsTelemetryMessage() {
	}
	
	public JtsTelemetryMessage(int samples, int samplesDelay, long startTime, long endTime, List<VariableBean> telemetryDataList) {
		super();
		this.samples = samples;
		this.samplesDelayMillisUTC = samplesDelay;
		this.startTimeMillisUTC = startTime;
		this.endTimeMillisUTC = endTime;
		this.telemetryDataList = telemetryDataList;
	}
	
	public int getSamples() {
		return samples;
	}

	public void setSamples(int samples) {
		this.samples = samples;
	}

	public int getSamplesDelayMillisUTC() {
		return samplesDelayMillisUTC;
	}

	public void setSamplesDelayMillisUTC(int samplesDelay) {
		this.samplesDelayMillisUTC = samplesDelay;
	}
	
	public long getStartTimeMillisUTC() {
		return startTimeMillisUTC;
	}

	public void setStartTimeMillisUTC(long startTime) {
		this.startTimeMillisUTC = startTime;
	}

	public long getEndTimeMillisUTC() {
		return endTimeMillisUTC;
	}

	public void setEndTimeMillisUTC(long endTime) {
		this.endTimeMillisUTC = endTime;
	}

	public List<VariableBean> getTelemetryDataList() {
		// Created only when read; Gson serializes fields rather than getters, so a list that is
		// never read or set is left out of the JSON instead of appearing as an empty array.
		if(telemetryDataList == null) {
			telemetryDataList = new ArrayList<VariableBean>();
		}
		return telemetryDataList;
	}

	public void setTelemetryDataList(List<VariableBean> telemetryDataList) {
		this.telemetryDataList = telemetryDataList;
	}
	
}
