/*
 * Wraps a Port with deleted and newFound flags, which the renderer turns into red or green row
 * backgrounds, with deleted taking precedence. When edits are read back, serial ports marked
 * deleted are left out.
 */
package com.dranomex.weblogger.web.client.controller.config.ports;

import com.dranomex.weblogger.schema.xcfg.Port;

public class PortModel {
	
	private Port port;
	private boolean deleted;
	private boolean newFound;
	
	public PortModel(Port port) {
		this.port = port;
		this.deleted = false;
		this.newFound = false;
	}
	
	public PortModel(Port port, boolean deleted, boolean newFound) {
		this.port = port;
		this.deleted = deleted;
		this.newFound = newFound;
	}

	public Port getPort() {
		return port;
	}

	public void setPort(Port port) {
		this.port = port;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isNewFound() {
		return newFound;
	}

	public void setNewFound(boolean newFound) {
		this.newFound = newFound;
	}

}
