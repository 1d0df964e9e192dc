/*
 * Adapts a collection of DeviceData to a ZK grouped listbox model. Entries are grouped and ordered
 * by passing each entry's Device to XcfgDeviceGroupComparator.
 */
package com.dranomex.weblogger.web.client.controller.config.devices.data;

import com.dranomex.weblogger.web.client.ui.util.XcfgDeviceGroupComparator;

import java.util.Collection;

import org.zkoss.zul.GroupComparator;
import org.zkoss.zul.GroupsModelArray;

public class DeviceListboxGroupsModel extends GroupsModelArray {
	
	private final Collection<DeviceData> deviceData;

	/**
	 * Casts both arguments to DeviceData and compares their Devices; any other object type makes
	 * the cast throw ClassCastException.
	 */
	private static class DeviceDataComparator implements GroupComparator {
		
		private final XcfgDeviceGroupComparator cmp = new XcfgDeviceGroupComparator(); 
		
		@Override
		public int compare(Object a, Object b) {
			return cmp.compare(((DeviceData) a).getDevice(), ((DeviceData) b).getDevice());
		}
		
		@Override
		public int compareGroup(Object a, Object b) {
			return cmp.compareGroup(((DeviceData) a).getDevice(), ((DeviceData) b).getDevice());
		}
	}
		
	public DeviceListboxGroupsModel(Collection<DeviceData> deviceData) {
		// The model keeps the array that toArray produces here, so entries added to or removed
		// from the collection later show up in getDeviceDatas but not in the displayed groups.
		super(deviceData.toArray(), new DeviceDataComparator(), 0, false);
		this.deviceData = deviceData;
	}
	
	public Collection<DeviceData> getDeviceDatas() {
		return deviceData;
	}

}
