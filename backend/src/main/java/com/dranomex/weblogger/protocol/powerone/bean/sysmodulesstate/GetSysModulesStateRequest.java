package com.dranomex.weblogger.protocol.powerone.bean.sysmodulesstate;

import com.dranomex.weblogger.protocol.powerone.bean.PoweroneRequest;

public class GetSysModulesStateRequest extends PoweroneRequest {
	/**
	 * Only command 50 is set; the remaining six request parameters are sent as zero.
	 */
	public GetSysModulesStateRequest(int deviceId){
		// Comando 50 (0x32) - Get_SysModules_State
		super(deviceId, 50, 0, 0, 0, 0, 0, 0);
	}
}
