/*
 * Keeps one shared instance that records the last polling cycle time per device id. Both
 * getIstance and init create it on first use, setTime overwrites any earlier value for the device,
 * and getLastCycleTime returns null for a device that was never set.
 */
package com.dranomex.weblogger;

import java.util.HashMap;

public class LowPriorityPollingCycleTimeAppender implements IPollingCycleTimeAppender{
	private HashMap<Integer, Long> cyclesTimeMap;
	private static LowPriorityPollingCycleTimeAppender istance = null;
	
	private LowPriorityPollingCycleTimeAppender() {
		this.cyclesTimeMap = new HashMap<Integer, Long>();
	}
	
	public static IPollingCycleTimeAppender getIstance() {
		if(istance==null) {
			istance = new LowPriorityPollingCycleTimeAppender();
		}
		return istance;
	}
	
	public static void init() {
		if(istance == null) {
			istance = new LowPriorityPollingCycleTimeAppender();
		}
	}
	
	@Override
	public void setTime(int deviceId, long cycleTime) {
		this.cyclesTimeMap.put(deviceId, cycleTime);
	}

	@Override
	public Long getLastCycleTime(int deviceId) {
		if(this.cyclesTimeMap.containsKey(deviceId)) {
			return this.cyclesTimeMap.get(deviceId);
		}
		return null;
	}
}
