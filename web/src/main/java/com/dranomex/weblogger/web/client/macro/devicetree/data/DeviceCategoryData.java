/*
 * Groups the devices of one category name. The variable count adds up the counts of every
 * DeviceData in the list, and the shared comparator orders categories by name.
 */
package com.dranomex.weblogger.web.client.macro.devicetree.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DeviceCategoryData {
	public static class CategoryComparator implements Comparator<DeviceCategoryData>
	{
		@Override
		public int compare(DeviceCategoryData d1, DeviceCategoryData d2) {
			String c1 = d1.getCategory();
			String c2 = d2.getCategory();
			// This comparison is case-sensitive, unlike the case-insensitive merging done when
			// categories are collected, so "Zeta" sorts before "alpha".
			return c1.compareTo(c2);
		}

	}
	
	private static CategoryComparator comparator = new CategoryComparator();

	private final String category;
	/**
	 * Starts empty and is filled by callers through getDeviceDatas.
	 */
	private final List<DeviceData> deviceDatas = new ArrayList<DeviceData>();
	
	public static CategoryComparator getComparator()
	{
		return comparator;
	}

	public DeviceCategoryData(String category) {
		super();
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public List<DeviceData> getDeviceDatas() {
		return deviceDatas;
	}
	
	public int getVariableCount()
	{
		int count = 0;
		for (DeviceData dd : deviceDatas) 
		{
			count += dd.getVariableCount();
		}
		return count;
	}

	@Override
	public String toString() {
		return "DeviceCategoryData [category=" + category
				+ ", deviceDatasCount=" + deviceDatas.size() + "]";
	}
	
}
