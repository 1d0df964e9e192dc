/*
 * Grouped ZK model of DeviceVariableData, grouped and sorted by DefaultComparator: first by block
 * name, then by trimmed, case-insensitive variable name. setChecked walks the groups to set the
 * checked flag on one matching row and notifies listeners of that row only.
 */
package com.dranomex.weblogger.web.client.controller.devices.varselector;

import com.dranomex.weblogger.web.client.ui.util.XmodDeviceBlockNameComparator;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.zkoss.zul.GroupComparator;
import org.zkoss.zul.GroupsModelArray;

public class DeviceDetailModel extends GroupsModelArray {

	private final List<DeviceVariableData> variables;
		
	/** Comparatore predefinito, ordina gli elementi per gruppo (nome blocco) e poi per nome variabile. */
	public static class DefaultComparator implements GroupComparator {
	
		private final XmodDeviceBlockNameComparator blockNameComparator; 
		
		public DefaultComparator() {
			blockNameComparator = new XmodDeviceBlockNameComparator();
		}
		
		/* (non-Javadoc)
		 * @see org.zkoss.zul.GroupComparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(Object o1, Object o2) {
			// Block order decides first; only rows in the same block fall through to name order.
			int cmpBlock = compareGroup(o1, o2);
			if(cmpBlock != 0)
				return cmpBlock;
			
			//Blocchi uguali, quindi ordina per nome variabile ignorando il case
			DeviceVariableData d1 = (DeviceVariableData) o1;
			DeviceVariableData d2 = (DeviceVariableData) o2;
			return d1.getVariableName().trim().compareToIgnoreCase(d2.getVariableName().trim());
		}
		
		/* (non-Javadoc)
		 * @see org.zkoss.zul.GroupComparator#compareGroup(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compareGroup(Object o1, Object o2) {
			DeviceVariableData d1 = (DeviceVariableData) o1;
			DeviceVariableData d2 = (DeviceVariableData) o2;
			// Null rows sort before non-null ones, and two nulls compare equal.
			if(d1 == null) {
				return (d2 == null) ? 0 : -1;
			}
			if(d2 == null) {
				return 1;
			}
			return blockNameComparator.compare(d1.getBlockName(), d2.getBlockName());
		}
	}
	
	public DeviceDetailModel(List<DeviceVariableData> variables) {
		super(variables, new DefaultComparator());
		this.variables = variables;
	}
	
	public DeviceDetailModel() {
		this(new ArrayList<DeviceVariableData>());
	}
	
	/**
	 * Stops at the first row whose globalId matches and whose alarm id is null, so rows with an
	 * alarm id are never changed; the fired event covers only child c of group g.
	 */
	public void setChecked(String globalId, boolean checked) {
		for(int g=0;g<getGroupCount();g++) {
			for(int c=0;c<getChildCount(g);c++) {
				DeviceVariableData dvd = (DeviceVariableData) getChild(g, c);
				if(sameGlobalId(globalId, dvd.getGlobalId()) && dvd.getAlarmId() == null) {
					dvd.setChecked(checked);
					fireEvent(0, g, c, c);
					return;
				}
			}
		}
	}
	
	/**
	 * Only the first id is stripped, with null becoming empty; the second is compared as is, so "
	 * A1 " matches "A1" but not the reverse.
	 */
	private static boolean sameGlobalId(String s1, String s2) {
		return StringUtils.stripToEmpty(s1).equals(s2);
	}
}
