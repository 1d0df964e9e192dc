/*
 * Base for outgoing messages: the constructor stamps each instance with this system's name and the
 * creation time, and toJson uses Gson to serialize every non-static field, inherited or declared
 * in a subclass.
 */
package com.dranomex.weblogger.messagebeans;

import com.dranomex.weblogger.util.SystemUtils;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;

public abstract class ASendableMessage implements ISendableMessage {
	private String devSn;
	private Date onTime;
	private Long ontTimeMillisUTC;
	
	public String getDevSn() {
		return devSn;
	}

	public Date getOnTime() {
		return onTime;
	}

	public Long getOntTimeMillisUTC() {
		return ontTimeMillisUTC;
	}

	public void setOntTimeMillisUTC(Long ontTimeMillisUTC) {
		this.ontTimeMillisUTC = ontTimeMillisUTC;
	}

	public ASendableMessage() {
		devSn = SystemUtils.getSystemName();
		// Both time fields come from the same Calendar reading, so onTime and ontTimeMillisUTC
		// always describe the same instant.
		onTime = Calendar.getInstance().getTime();
		ontTimeMillisUTC = onTime.getTime();
	}
	
	@Override
	public String toJson() {
		Gson jsonizer = new Gson();
        return jsonizer.toJson(this);
	}
}
