/*
 * Names the CNC families, each mapped to its own HTTP driver path.
 */
package com.dranomex.weblogger.protocol.mecmatica.protocolcontroller;

public enum MecmaticaType {
	FANUC,
	M700,
	M800;
}
