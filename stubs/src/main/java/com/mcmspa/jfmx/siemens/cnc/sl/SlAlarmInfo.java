/*
 * Stand-in for the MCM jfmx Siemens CNC client (com.mcmspa.jfmx, proprietary, not available):
 * an active CNC alarm: number, text, parameters, time, state, category, clear info and quality.
 */

package com.mcmspa.jfmx.siemens.cnc.sl;

import java.util.Date;
import java.util.List;

public class SlAlarmInfo {

	private final long id;
	private final String text;
	private final List<String> params;
	private final Date timestamp;
	private final int state;
	private final int category;
	private final int clearInfo;
	private final int quality;

	public SlAlarmInfo(long id, String text, List<String> params, Date timestamp, int state, int category, int clearInfo, int quality) {
		this.id = id;
		this.text = text;
		this.params = params;
		this.timestamp = timestamp;
		this.state = state;
		this.category = category;
		this.clearInfo = clearInfo;
		this.quality = quality;
	}

	public long getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public List<String> getParams() {
		return params;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public int getState() {
		return state;
	}

	public int getCategory() {
		return category;
	}

	public int getClearInfo() {
		return clearInfo;
	}

	public int getQuality() {
		return quality;
	}
}
