/*
 * Holds one shared instance mapping each device id to its last polling cycle time. getIstance and
 * init both create it when it does not exist yet, setTime replaces any earlier value for the
 * device, and getLastCycleTime returns null for a device id that was never set.
 */
package com.dranomex.weblogger;

import java.util.HashMap;

public class StandardPriorityPollingCycleTimeAppender implements IPollingCycleTimeAppender {
	// <id-device,tempo-ciclo>
	private HashMap<Integer, Long> cyclesTimeMap;
	private static StandardPriorityPollingCycleTimeAppender istance = null;

	private StandardPriorityPollingCycleTimeAppender() {
		this.cyclesTimeMap = new HashMap<Integer, Long>();
	}

	public static IPollingCycleTimeAppender getIstance() {
		if (istance == null) {
			istance = new StandardPriorityPollingCycleTimeAppender();
		}
		return istance;
	}

	public static void init() {
		if (istance == null) {
			istance = new StandardPriorityPollingCycleTimeAppender();
		}
	}

	@Override
	public void setTime(int deviceId, long cycleTime) {
		this.cyclesTimeMap.put(deviceId, cycleTime);
	}

	@Override
	public Long getLastCycleTime(int deviceId) {
		// The containsKey check makes an unknown device return null explicitly, the same result
		// HashMap.get would give for a missing key.
		if (this.cyclesTimeMap.containsKey(deviceId)) {
			return this.cyclesTimeMap.get(deviceId);
		}
		return null;
	}

}
