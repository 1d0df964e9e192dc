/*
 * Stand-in for the MCM jfmx Siemens CNC client (com.mcmspa.jfmx, proprietary, not available):
 * CAP client of the PowerLine CNCs (see CapClient).
 */

package com.mcmspa.jfmx.siemens.cnc;

public class PlCapClient extends CapClient {

	public PlCapClient(String host, int port) {
		super(host, port);
	}
}
