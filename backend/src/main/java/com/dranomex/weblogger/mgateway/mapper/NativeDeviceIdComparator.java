/*
 * Orders xcfg devices in ascending order of the native device id stored in each device's config,
 * comparing the ids as Integers.
 */
package com.dranomex.weblogger.mgateway.mapper;

import com.dranomex.weblogger.schema.xcfg.Device;

import java.util.Comparator;

/**
 * Comparatore che confronta gli id dei dispositivi nativi.
 * 
 */
public class NativeDeviceIdComparator implements Comparator<Device> {

	@Override
	public int compare(Device o1, Device o2) {
		return Integer.valueOf(o1.getConfig().getDeviceId()).compareTo(Integer.valueOf(o2.getConfig().getDeviceId()));
	}
}
