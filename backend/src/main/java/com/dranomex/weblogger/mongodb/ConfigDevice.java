/*
 * Holds a list of Devices that starts empty. addDevice appends without checking for duplicates,
 * and the getter returns the same mutable list.
 */
package com.dranomex.weblogger.mongodb;

import com.dranomex.weblogger.services.mongodb.Devices;
import java.util.ArrayList;
import java.util.List;

public class ConfigDevice
{
	public  List<Devices> devicesConfigList;
	
	public ConfigDevice() {
		devicesConfigList = new ArrayList<Devices>();
	}

	public  List<Devices> getDevicesConfigList() {
		return devicesConfigList;
	}
		
	public void addDevice(Devices d)
	{
		devicesConfigList.add(d);
	}

}
