/*
 * Float energy request that sends a FloatEnergyType selector in data0 and zeros in the other five
 * data slots. Its reply is decoded by the float parser through the command code dispatch.
 */
package com.dranomex.weblogger.protocol.powerone.bean.cumulatedfloatenergy;

import com.dranomex.weblogger.protocol.powerone.bean.PoweroneRequest;
import com.dranomex.weblogger.protocol.powerone.constant.CommandCode;

public class GetCumulatedFloatEnergyRequest extends PoweroneRequest {

	private final int floatEnergyType;

	public GetCumulatedFloatEnergyRequest(int deviceId, int floatEnergyType) {
		super(deviceId, CommandCode.GET_CUMULATED_FLOAT_ENERGY, floatEnergyType, 0, 0, 0, 0, 0);
		this.floatEnergyType = floatEnergyType;
	}

	public int getFloatEnergyType() {
		return floatEnergyType;
	}

}
