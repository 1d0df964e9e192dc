/*
 * Immutable request frame made of a device id, a command code and six data values. It is written
 * to a byte queue in the fixed order id, command, data0 through data5.
 */
package com.dranomex.weblogger.protocol.powerone.bean;

import com.dranomex.weblogger.protocol.Request;
import com.serotonin.util.queue.ByteQueue;

public class PoweroneRequest implements Request {
	
	protected final int deviceId;
	protected final int commandCode;
	protected final int data0;
	protected final int data1;
	protected final int data2;
	protected final int data3;
	protected final int data4;
	protected final int data5;
	
	public PoweroneRequest(int deviceId, int commandCode, int data0, int data1,
			int data2, int data3, int data4, int data5) {
		super();
		this.deviceId = deviceId;
		this.commandCode = commandCode;
		this.data0 = data0;
		this.data1 = data1;
		this.data2 = data2;
		this.data3 = data3;
		this.data4 = data4;
		this.data5 = data5;
	}

	public int getDeviceId() {
		return deviceId;
	}
	
	public int getCommandCode() {
		return commandCode;
	}
	
	@Override
	public void write(ByteQueue queue) {
		// These eight pushes set the order of the frame, so reordering them changes what is sent.
		queue.push(deviceId);
		queue.push(commandCode);
		queue.push(data0);
		queue.push(data1);
		queue.push(data2);
		queue.push(data3);
		queue.push(data4);
		queue.push(data5);
	}

}
