/*
 * Stand-in for the seroUtils library of Serotonin (com.serotonin, used with modbus4j 2.x; not served):
 * settings of a serial port (parity, stop bits and flow control use the javax.comm/jssc codes).
 */

package com.serotonin.io.serial;

public class SerialParameters {

	private String commPortId;
	private String portOwnerName = "weblogger";
	private int baudRate = 9600;
	private int dataBits = 8;
	private int stopBits = 1;
	private int parity = 0;
	private int flowControlIn = 0;
	private int flowControlOut = 0;

	public String getCommPortId() {
		return commPortId;
	}

	public void setCommPortId(String commPortId) {
		this.commPortId = commPortId;
	}

	public String getPortOwnerName() {
		return portOwnerName;
	}

	public void setPortOwnerName(String portOwnerName) {
		this.portOwnerName = portOwnerName;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int baudRate) {
		this.baudRate = baudRate;
	}

	public int getDataBits() {
		return dataBits;
	}

	public void setDataBits(int dataBits) {
		this.dataBits = dataBits;
	}

	public int getStopBits() {
		return stopBits;
	}

	public void setStopBits(int stopBits) {
		this.stopBits = stopBits;
	}

	public int getParity() {
		return parity;
	}

	public void setParity(int parity) {
		this.parity = parity;
	}

	public int getFlowControlIn() {
		return flowControlIn;
	}

	public void setFlowControlIn(int flowControlIn) {
		this.flowControlIn = flowControlIn;
	}

	public int getFlowControlOut() {
		return flowControlOut;
	}

	public void setFlowControlOut(int flowControlOut) {
		this.flowControlOut = flowControlOut;
	}
}
