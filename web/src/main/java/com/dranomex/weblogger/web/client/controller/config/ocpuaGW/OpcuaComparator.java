/*
 * Orders grid rows by device id with case-sensitive String.compareTo, so rows of one device end up
 * adjacent.
 */
package com.dranomex.weblogger.web.client.controller.config.ocpuaGW;

import java.util.Comparator;

/** Compares by device id. */
public class OpcuaComparator implements Comparator<OpcuaGridRowModel> {

	@Override
	public int compare(OpcuaGridRowModel o1, OpcuaGridRowModel o2) {
		return o1.getDeviceId().compareTo(
				o2.getDeviceId());
	}

}
