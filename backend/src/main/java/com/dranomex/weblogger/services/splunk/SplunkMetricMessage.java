/*
 * Copies the given variable map, so later changes by the caller leave the queued sample as taken,
 * and stamps it with the current time in epoch milliseconds.
 */
package com.dranomex.weblogger.services.splunk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One sample of the readable variables (global id -> value) waiting in the Splunk queue, stamped
 * with the time it was taken.
 */
public class SplunkMetricMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<String, Object> fields;
	private long timestamp;

	public SplunkMetricMessage(Map<String, Object> fields) {
		this.fields = new HashMap<>(fields);
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * Returns the internal map itself, so changes through it alter the message.
	 */
	public Map<String, Object> getFields() {
		return fields;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
