/*
 * Stand-in for modbus4j 2.x (com.serotonin.modbus4j, not served; modbus4j 3.x moved to other packages):
 * creates the masters.
 */

package com.serotonin.modbus4j;

import com.serotonin.io.serial.SerialParameters;
import com.serotonin.modbus4j.ip.IpParameters;
import com.serotonin.modbus4j.ip.tcp.TcpMaster;
import com.serotonin.modbus4j.serial.rtu.RtuMaster;

public class ModbusFactory {

	public ModbusMaster createRtuMaster(SerialParameters params) {
		return new RtuMaster(params);
	}

	public ModbusMaster createTcpMaster(IpParameters params, boolean keepAlive) {
		return new TcpMaster(params, keepAlive);
	}
}
