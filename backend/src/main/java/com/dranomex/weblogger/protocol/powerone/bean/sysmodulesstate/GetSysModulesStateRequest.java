/*
 * Builds the system-modules state query for one device, sending the command code with all six
 * trailing argument bytes set to zero.
 */
package com.dranomex.weblogger.protocol.powerone.bean.sysmodulesstate;

import com.dranomex.weblogger.protocol.powerone.bean.PoweroneRequest;
import com.dranomex.weblogger.protocol.powerone.constant.CommandCode;

public class GetSysModulesStateRequest extends PoweroneRequest {
	public GetSysModulesStateRequest(int deviceId){
		// Comando 50 (0x32) - Get_SysModules_State
		super(deviceId, CommandCode.GET_SYS_MODULES_STATE, 0, 0, 0, 0, 0, 0);
	}
}
