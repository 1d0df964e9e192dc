/*
 * Holds one command request as three values set once in the constructor, with no setters. Gson
 * reads the private fields by reflection, so a default Gson writes the keys ip, version and
 * command.
 */
package com.dranomex.weblogger.protocol.selca.protocolcontroller;

/**
 * Request sent to the SelcaService as Gson JSON (terminated by '$' by the controller). It names
 * the CNC by IP address, the Selca version code and the command to run, e.g. "CONNECT",
 * "IS_CONNECTED", "DISCONNECT".
 */
public class BaseRequest {

	private String ip;
	private int version;
	private String command;

	public BaseRequest(String ip, int version, String command) {
		this.ip = ip;
		this.version = version;
		this.command = command;
	}

	public String getIp() {
		return ip;
	}

	public int getVersion() {
		return version;
	}

	public String getCommand() {
		return command;
	}
}
