/*
 * Flat ZK list model over DeviceVariableData; the no-argument constructor starts it with an empty
 * ArrayList.
 */
package com.dranomex.weblogger.web.client.controller.devices.varselector;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zul.ListModelArray;

public class DeviceBannerModel extends ListModelArray {

	public DeviceBannerModel(List<DeviceVariableData> variables) {
		super(variables);
	}
	
	public DeviceBannerModel() {
		this(new ArrayList<DeviceVariableData>());
	}
}
