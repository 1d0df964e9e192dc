/*
 * Stand-in for the maker's remote-communication library (com.dranomex.remotecomm, not available):
 * last values of the variables of a gateway.
 */

package com.dranomex.remotecomm.mqtt.payloads;

import com.dranomex.remotecomm.mqtt.basemessages.IPayload;
import com.dranomex.remotecomm.mqtt.payloads.beans.TelemetryBeanV1;
import java.util.List;

public class TelemetryPayloadV1 implements IPayload {

	private static final long serialVersionUID = 1L;

	private List<TelemetryBeanV1> telemetry;

	public TelemetryPayloadV1() {
	}

	public TelemetryPayloadV1(List<TelemetryBeanV1> telemetry) {
		this.telemetry = telemetry;
	}

	public List<TelemetryBeanV1> getTelemetry() {
		return telemetry;
	}

	public void setTelemetry(List<TelemetryBeanV1> telemetry) {
		this.telemetry = telemetry;
	}

}
