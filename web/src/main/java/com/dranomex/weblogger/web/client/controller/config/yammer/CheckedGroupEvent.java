/*
 * Immutable event that carries one Yammer group info value, set once in the constructor and read
 * back through getData.
 */
package com.dranomex.weblogger.web.client.controller.config.yammer;

import com.dranomex.weblogger.yammer.bean.YammerGroupInfo;

public class CheckedGroupEvent {
	private final YammerGroupInfo data;

	public CheckedGroupEvent(final YammerGroupInfo data) {
		this.data = data;
	}

	public YammerGroupInfo getData() {
		return data;
	}
}
