/*
 * Describes one installed device in the tree: its id, label, description, xmod key, owning
 * category, its blocks and its device-level variables. Online and unlinked state are not stored;
 * each call reads them from the DeviceStatus in the registry, so they follow the current status.
 * The variable count adds the device's direct variables to those of every block.
 */
package com.dranomex.weblogger.web.client.macro.devicetree.data;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.xml.xmod.XmodKey;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DeviceData {
	
	public static class DeviceComparator implements Comparator<DeviceData>
	{
		@Override
		public int compare(DeviceData d1, DeviceData d2) {
			String c1 = d1.getSummaryLabel();
			String c2 = d2.getSummaryLabel();
			// Labels are compared case-sensitively, so "Pump" sorts before "boiler".
			return c1.compareTo(c2);
		}

	}
	
	private static DeviceComparator comparator = new DeviceComparator();

	private final DeviceCategoryData dcd;
	private final int deviceId;
	private final String summaryLabel;
	private final XmodKey xmodKey;
	private final String description;
	private final List<DeviceBlockData> blockDatas = new ArrayList<DeviceBlockData>();
	private final List<VariableData> variableDatas = new ArrayList<VariableData>();
	
	public static DeviceComparator getComparator()
	{
		return comparator;
	}
	
	public DeviceData(DeviceCategoryData dcd, int deviceId, String summaryLabel, String description, XmodKey xmodKey) {
		super();
		this.deviceId = deviceId;
		this.summaryLabel = summaryLabel;
		this.dcd = dcd;
		this.description = description;
		this.xmodKey = xmodKey;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public String getSummaryLabel() {
		return summaryLabel;
	}
	
	public boolean isOnLine() {
		// Status is fetched from the registry on every call and not cached.
		DeviceStatus ds = WebLoggerRegistry.get(DeviceStatus.class);
		if(ds.getOnlineDeviceIds().contains(deviceId)) 
		{
			return true;
		}

		return false;
	}
	
	public boolean isUnlinked() {
		DeviceStatus ds = WebLoggerRegistry.get(DeviceStatus.class);
		// A device is unlinked when its id is in neither set. For example, id 7 absent from both
		// sets gives true, while id 7 only in the offline set gives false here and false from
		// isOnLine.
		if(!ds.getOnlineDeviceIds().contains(deviceId) && !ds.getOfflineDeviceIds().contains(deviceId)) {
			return true;
		}

		return false;
	}

	public DeviceCategoryData getDeviceCategoryData() {
		return dcd;
	}

	public String getDescription() {
		return description;
	}

	public XmodKey getXmodKey() {
		return xmodKey;
	}

	public List<DeviceBlockData> getBlockDatas() {
		return blockDatas;
	}

	public List<VariableData> getVariableDatas() {
		return variableDatas;
	}

	public int getVariableCount()
	{
		// Starts with the variables attached directly to the device, then adds each block's count;
		// 2 direct variables plus blocks of 3 and 4 give 9.
		int count = variableDatas.size();
		for (DeviceBlockData dbd : blockDatas) 
		{
			count += dbd.getVariableCount();
		}
		return count;
	}
	
	@Override
	public String toString() {
		return "DeviceData [deviceId=" + deviceId + ", summaryLabel="
				+ summaryLabel + "]";
	}
	
}
