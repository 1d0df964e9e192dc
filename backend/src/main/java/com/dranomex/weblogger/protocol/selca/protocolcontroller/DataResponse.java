/*
 * Gson fills data by reflection; without a data key it stays null, and getData returns the map
 * itself, not a copy.
 */
package com.dranomex.weblogger.protocol.selca.protocolcontroller;

import java.util.Map;

/**
 * Reply to DATA: data maps each Selca variable name (varName) to its value, as Gson reads it
 * (numbers as Double, text as String, true/false as Boolean).
 */
public class DataResponse extends BaseResponse {

	private Map<String, Object> data;

	public Map<String, Object> getData() {
		return data;
	}
}
