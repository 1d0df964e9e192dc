/*
 * Stand-in for the MCM jfmx Siemens CNC client (com.mcmspa.jfmx, proprietary, not available):
 * CAP client of the SolutionLine CNCs (see CapClient).
 */

package com.mcmspa.jfmx.siemens.cnc;

public class SlCapClient extends CapClient {

	public SlCapClient(String host, int port) {
		super(host, port);
	}
}
