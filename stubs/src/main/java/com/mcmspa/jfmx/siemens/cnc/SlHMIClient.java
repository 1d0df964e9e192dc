/*
 * Stand-in for the MCM jfmx Siemens CNC client (com.mcmspa.jfmx, proprietary, not available):
 * HMI client of the SolutionLine CNCs (see HMIClient).
 */

package com.mcmspa.jfmx.siemens.cnc;

public class SlHMIClient extends HMIClient {

	public SlHMIClient(String host, int port) {
		super(host, port);
	}
}
