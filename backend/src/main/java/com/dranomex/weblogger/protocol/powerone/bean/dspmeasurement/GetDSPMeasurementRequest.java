/*
 * Builds a DSP measurement request for one device, passing measurement type and global to the base
 * request as data bytes and keeping both in fields for the getters.
 */
package com.dranomex.weblogger.protocol.powerone.bean.dspmeasurement;

import com.dranomex.weblogger.protocol.powerone.bean.PoweroneRequest;
import com.dranomex.weblogger.protocol.powerone.constant.CommandCode;

public class GetDSPMeasurementRequest extends PoweroneRequest {

	private final int measurementType;
	/**
	 * Stored as given, with no range check before it becomes a data byte.
	 */
	private final int global;
	
	public GetDSPMeasurementRequest(int deviceId, int measurementType, int global) {
		// Command 59: measurement type in data0, global in data1, remaining four data bytes zero.
		super(deviceId, CommandCode.GET_DSP_MEASUREMENT, measurementType, global, 0, 0, 0, 0);
		this.measurementType = measurementType;
		this.global = global;
	}

	public int getMeasurementType() {
		return measurementType;
	}

	public int getGlobal() {
		return global;
	}
	
}
