/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * address of a Modbus TCP device; encapsulated = RTU frames carried over TCP.
 */

package com.serotonin.modbus4j.ip;

public class IpParameters {

	private String host;
	private int port = 502;
	private boolean encapsulated;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isEncapsulated() {
		return encapsulated;
	}

	public void setEncapsulated(boolean encapsulated) {
		this.encapsulated = encapsulated;
	}
}
