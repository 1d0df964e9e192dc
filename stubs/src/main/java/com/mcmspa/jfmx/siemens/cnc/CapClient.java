/*
 * Stand-in for the MCM jfmx Siemens CNC client (com.mcmspa.jfmx, proprietary, not available):
 * client of the CNC variable service (CAP). The vendor protocol is not available: connect() fails,
 * reads and writes answer with an error and the alarm list is empty.
 */

package com.mcmspa.jfmx.siemens.cnc;

import com.mcmspa.jfmx.qt4.QVariant;
import com.mcmspa.jfmx.siemens.cnc.sl.SlAlarmInfo;
import com.mcmspa.jfmx.siemens.cnc.sl.SlCapError;
import com.mcmspa.jfmx.siemens.cnc.sl.SlCapReadResult;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public abstract class CapClient {

	static final int NOT_AVAILABLE = -1;
	static final String NOT_AVAILABLE_MSG = "Siemens CNC client not available (vendor library stand-in)";

	private final String host;
	private final int port;

	protected CapClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public void connect() throws IOException {
		throw new IOException(NOT_AVAILABLE_MSG + ": cannot connect to " + host + ":" + port);
	}

	public void disconnect() {
		// never connected
	}

	public boolean checkConnection() {
		return false;
	}

	public SlCapReadResult read(String item) {
		return new SlCapReadResult(null, new SlCapError(NOT_AVAILABLE, NOT_AVAILABLE_MSG));
	}

	public SlCapError write(String item, QVariant value) {
		return new SlCapError(NOT_AVAILABLE, NOT_AVAILABLE_MSG);
	}

	public List<SlAlarmInfo> getAlarms() {
		return Collections.emptyList();
	}
}
