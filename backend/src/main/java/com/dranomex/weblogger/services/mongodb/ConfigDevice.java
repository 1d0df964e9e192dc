/*
 * Holds device configurations in an ordered list that callers read through the getter and extend
 * with addDevice.
 */
package com.dranomex.weblogger.services.mongodb;

import java.util.ArrayList;
import java.util.List;

public class ConfigDevice {
	
	public List<Devices> devicesConfigList = new ArrayList<Devices>(); 
	
	public List<Devices> getDevicesConfigList() {
		return devicesConfigList;
	}
	
	public void addDevice(Devices d) {
		devicesConfigList.add(d);
	}
	
	
}
