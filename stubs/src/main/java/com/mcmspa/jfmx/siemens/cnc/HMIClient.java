/*
 * Stand-in for the MCM jfmx Siemens CNC client (com.mcmspa.jfmx, proprietary, not available):
 * client of the CNC file service (HMI). The vendor protocol is not available: connect() fails and
 * every file operation answers with an error.
 */

package com.mcmspa.jfmx.siemens.cnc;

import com.mcmspa.jfmx.qt4.QVariant;
import com.mcmspa.jfmx.siemens.cnc.sl.NodeInfo;
import com.mcmspa.jfmx.siemens.cnc.sl.SlCapError;
import com.mcmspa.jfmx.siemens.cnc.sl.SlCapGenericResult;

import java.io.IOException;

public abstract class HMIClient {

	private final String host;
	private final int port;

	protected HMIClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	private static SlCapError notAvailable() {
		return new SlCapError(CapClient.NOT_AVAILABLE, CapClient.NOT_AVAILABLE_MSG);
	}

	public void connect() throws IOException {
		throw new IOException(CapClient.NOT_AVAILABLE_MSG + ": cannot connect to " + host + ":" + port);
	}

	public void disconnect() {
		// never connected
	}

	public boolean checkConnection() {
		return false;
	}

	public boolean isConnected() {
		return false;
	}

	public SlCapGenericResult<NodeInfo[]> listFolder(String path) throws IOException {
		return new SlCapGenericResult<>(null, notAvailable());
	}

	public SlCapError createFolder(String path) {
		return notAvailable();
	}

	public SlCapError copyFile(String source, String destination, boolean overwrite) {
		return notAvailable();
	}

	/** copies without overwriting */
	public SlCapError copyFile(String source, String destination) {
		return copyFile(source, destination, false);
	}

	public SlCapError remove(String path) {
		return notAvailable();
	}

	public SlCapError write(String item, QVariant value) {
		return notAvailable();
	}
}
