/*
 * Holds one named block of a device in the device tree: a back-reference to its owning DeviceData,
 * a numeric id, an empty flag and a list of its variables. A shared comparator puts a block named
 * "System" (in any case) ahead of the others and orders the rest by name, ignoring case.
 */
package com.dranomex.weblogger.web.client.macro.devicetree.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DeviceBlockData {

	public static class BlockComparator implements Comparator<DeviceBlockData>
	{
		@Override
		public int compare(DeviceBlockData b1, DeviceBlockData b2) {
			String s1 = b1.getBlockName();
			String s2 = b2.getBlockName();
			// "System" is checked before the name comparison; for example, "Alarms" against
			// "system" returns 1, so "system" sorts first.
			if("System".equalsIgnoreCase(s1)) return -1;
			if("System".equalsIgnoreCase(s2)) return 1;
			// Ignoring case means "io" and "IO" compare as equal, and the sort keeps their
			// existing relative order.
			return s1.compareToIgnoreCase(s2);
		}

	}

	private static BlockComparator comparator = new BlockComparator();
	
	private final DeviceData dd;
	private final int blockId;
	private final String blockName;
	private final boolean empty;
	
	/**
	 * Starts empty and is returned as-is by getVariableDatas, so callers fill it there;
	 * getVariableCount reports its current size.
	 */
	private final List<VariableData> variableDatas = new ArrayList<VariableData>();
	
	public static BlockComparator getComparator()
	{
		return comparator;
	}
	
	public DeviceBlockData(DeviceData dd, String blockName, int blockId, boolean empty) {
		super();
		this.blockName = blockName;
		this.dd = dd;
		this.blockId = blockId;
		this.empty = empty;
	}

	public String getBlockName() {
		return blockName;
	}
	
	public DeviceData getDeviceData() {
		return dd;
	}
	
	public int getBlockId() {
		return blockId;
	}

	public List<VariableData> getVariableDatas() {
		return variableDatas;
	}
	
	public boolean isEmpty() {
		return empty;
	}
	
	public int getVariableCount()
	{
		return variableDatas.size();
	}

	@Override
	public String toString() {
		return "DeviceBlockData [blockId=" + blockId
				+ ", blockName=" + blockName + ", empty=" + empty
				+ ", variableDatasCount=" + variableDatas.size() + "]";
	}

	
}
