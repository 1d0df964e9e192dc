/*
 * Base for every request: write emits the start field, MSG_START_VALUE repeated
 * MSG_START_FIELD_LENGTH times, then the length byte, device type, device id and command, in that
 * order. Subclasses fix the device type, supply the length and add validation.
 */
package com.dranomex.weblogger.protocol.fronius.request;

import com.dranomex.weblogger.protocol.ValidableRequest;
import com.dranomex.weblogger.protocol.fronius.constant.CommonConstants;
import com.serotonin.util.queue.ByteQueue;

public abstract class FroniusRequest implements ValidableRequest {

	protected final int deviceType;
	protected final int deviceId;
	protected final int commandType;

	public FroniusRequest(int deviceType, int deviceId, int commandType) {
		this.deviceType = deviceType;
		this.deviceId = deviceId;
		this.commandType = commandType;
	}

	@Override
	public void write(ByteQueue queue) {
		writeStartField(queue);
		queue.push(getMessageLength());
		queue.push(deviceType);
		queue.push(deviceId);
		queue.push(commandType);
	}

	private void writeStartField(ByteQueue queue) {
		for (int i=0; i<CommonConstants.MSG_START_FIELD_LENGTH; i++)
			queue.push(CommonConstants.MSG_START_VALUE);
	}

	/**
	 * Pushed right after the start field, before the header bytes.
	 */
	protected abstract int getMessageLength();

	public int getDeviceType() {
		return deviceType;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getCommandType() {
		return commandType;
	}

}
