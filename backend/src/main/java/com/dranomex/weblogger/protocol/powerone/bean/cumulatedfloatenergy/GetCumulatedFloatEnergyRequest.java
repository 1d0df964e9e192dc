package com.dranomex.weblogger.protocol.powerone.bean.cumulatedfloatenergy;

import com.dranomex.weblogger.protocol.powerone.bean.PoweroneRequest;

public class GetCumulatedFloatEnergyRequest extends PoweroneRequest {

	private final int floatEnergyType;

	public GetCumulatedFloatEnergyRequest(int deviceId, int floatEnergyType) {
		// Command 68 carries the float energy type in data0; its reply is decoded as a float.
		super(deviceId, 68, floatEnergyType, 0, 0, 0, 0, 0);
		this.floatEnergyType = floatEnergyType;
	}

	public int getFloatEnergyType() {
		return floatEnergyType;
	}

}
