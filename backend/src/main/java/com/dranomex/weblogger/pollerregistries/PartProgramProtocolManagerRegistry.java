/*
 * Keeps one part program manager per device id behind a lazily created singleton; addManager
 * replaces any earlier entry for that id, retrieveManager returns null for an unknown id, and
 * clear empties every entry.
 */
package com.dranomex.weblogger.pollerregistries;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Singleton registry of the part program managers, indexed by device id.
 * 
 */
public class PartProgramProtocolManagerRegistry {

	private static PartProgramProtocolManagerRegistry istance = null;

	/**
	 * Static, so all callers share this single map.
	 */
	private static Map<Integer, PartProgramsProtocol> managers = new HashMap<>();

	private PartProgramProtocolManagerRegistry() {
	}

	public static PartProgramProtocolManagerRegistry getIstance() {
		if (istance == null) {
			istance = new PartProgramProtocolManagerRegistry();
		}
		return istance;
	}

	public void addManager(int devId, PartProgramsProtocol controller) {
		managers.put(devId, controller);
	}

	public PartProgramsProtocol retrieveManager(int devId) {
		return managers.get(devId);
	}

	public void clear() {
		managers.clear();
	}
}
