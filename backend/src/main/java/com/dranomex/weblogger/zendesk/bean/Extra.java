/*
 * Holds one key/value pair of ticket metadata as two independent mutable strings; neither setter
 * checks or trims its value.
 */
package com.dranomex.weblogger.zendesk.bean;

/**
 * One key/value pair of the ticket metadata, e.g. "device$variable" and its current value.
 */
public class Extra {

	private String key;

	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
