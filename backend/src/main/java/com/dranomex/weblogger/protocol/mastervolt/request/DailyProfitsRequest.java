/*
 * Describes a daily-profits request for one target node and a day, and keeps that day readable.
 */
package com.dranomex.weblogger.protocol.mastervolt.request;

import com.dranomex.weblogger.protocol.mastervolt.NodeId;
import com.dranomex.weblogger.protocol.mastervolt.constant.CommandType;

public class DailyProfitsRequest extends MastervoltRequest {

	private final int day;
	
	public DailyProfitsRequest(NodeId sourceId, NodeId targetId, int day) {
		// The day travels as the first message byte; the other two are zero.
		super(sourceId, targetId, CommandType.REQUEST_DAILY_PROFITS,
				day, 0, 0);
		this.day = day;
	}

	public int getDay() {
		return day;
	}


}
