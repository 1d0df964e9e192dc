/*
 * Cumulated energy request that puts the chosen energy type in data0 and zeros in the other five
 * data slots. It keeps the type so that getEnergyType can return it later.
 */
package com.dranomex.weblogger.protocol.powerone.bean.cumulatedenergy;

import com.dranomex.weblogger.protocol.powerone.bean.PoweroneRequest;
import com.dranomex.weblogger.protocol.powerone.constant.CommandCode;

public class GetCumulatedEnergyRequest extends PoweroneRequest {

	private final int energyType;

	public GetCumulatedEnergyRequest(int deviceId, int energyType) {
		super(deviceId, CommandCode.GET_CUMULATED_ENERGY, energyType, 0, 0, 0, 0, 0);
		this.energyType = energyType;
	}

	public int getEnergyType() {
		return energyType;
	}

}
