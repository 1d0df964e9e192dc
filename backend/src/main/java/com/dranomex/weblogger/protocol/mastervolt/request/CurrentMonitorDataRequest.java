/*
 * Builds a command-182 request that hands the phase to the base request after the command,
 * followed by two zeros, and keeps its own copy so validate can reject phases outside 0 to 3.
 */
package com.dranomex.weblogger.protocol.mastervolt.request;

import com.dranomex.weblogger.protocol.mastervolt.NodeId;
import com.dranomex.weblogger.protocol.mastervolt.constant.CommandType;
import com.dranomex.weblogger.protocol.mastervolt.exception.MastervoltTransportException;

public class CurrentMonitorDataRequest extends MastervoltRequest {

	private final int phase;
	
	public CurrentMonitorDataRequest(NodeId sourceId, NodeId targetId, int phase) {
		super(sourceId, targetId, CommandType.REQUEST_CURRENT_MONITOR_DATA,
				phase, 0, 0);
		// Kept here because validate and getPhase read this field.
		this.phase = phase;
	}

	public void validate() throws MastervoltTransportException {
		// Phases 0 to 3 are accepted. The constructor does not run this check.
		if (phase < 0 || phase > 3)
			throw new MastervoltTransportException("Fase inesistente");
	}
	
	public int getPhase() {
		return phase;
	}

}
