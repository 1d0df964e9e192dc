/*
 * Stand-in for the MCM jfmx Siemens CNC client (com.mcmspa.jfmx, proprietary, not available):
 * HMI client of the PowerLine CNCs (see HMIClient).
 */

package com.mcmspa.jfmx.siemens.cnc;

public class PlHMIClient extends HMIClient {

	public PlHMIClient(String host, int port) {
		super(host, port);
	}
}
