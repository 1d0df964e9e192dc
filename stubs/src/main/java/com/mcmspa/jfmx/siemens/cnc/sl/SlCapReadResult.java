/*
 * Stand-in for the MCM jfmx Siemens CNC client (com.mcmspa.jfmx, proprietary, not available):
 * result of reading a CNC variable (a QVariant).
 */

package com.mcmspa.jfmx.siemens.cnc.sl;

public class SlCapReadResult extends SlCapGenericResult<Object> {

	public SlCapReadResult(Object value, SlCapError error) {
		super(value, error);
	}
}
