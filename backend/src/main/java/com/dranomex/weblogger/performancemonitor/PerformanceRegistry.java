/*
 * Holds performance monitors by service id and routes reads and writes of single named fields to
 * them. Both data methods first try the four keys common to every monitor. Only for
 * MqttPerformanceMonitor do they then try the buffer, disk and activity keys. An unknown id or a
 * key that does not apply gives false or null. Every method is synchronized on the registry, so
 * concurrent calls take turns on the one map.
 */
package com.dranomex.weblogger.performancemonitor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PerformanceRegistry {

	/**
	 * Keyed by the id the monitor reports when it is added; a second monitor with the same id
	 * replaces the first.
	 */
	private Map<Integer, PerformanceMonitor> performanceList = new HashMap<>();

	/**
	 * Null monitors are ignored without any signal to the caller.
	 */
	public synchronized void addPerformanceMonitor(PerformanceMonitor monitor) {
	    if (monitor != null) {
			this.performanceList.put(monitor.getServiceId(), monitor);
		}
	}

	/**
	 * data must box exactly the type the key expects: Long for UPDATE_TIME, Integer for SERVICE_ID
	 * and the four buffer and disk keys, Date for the two dates, Boolean for GENERATING and
	 * SENDING. For example, an Integer passed with UPDATE_TIME throws ClassCastException, and null
	 * throws NullPointerException at the primitive casts. The method returns true only when a
	 * field was set.
	 */
	public synchronized boolean setPerformanceData(int serviceId, String performanceConstant, Object data) {
		PerformanceMonitor mon = this.performanceList.get(serviceId);
		if (mon != null) {
			if (performanceConstant.equals(PerformanceConstants.UPDATE_TIME)) {
				mon.setUpdateTime((long) data);
				return true;
			} else if (performanceConstant.equals(PerformanceConstants.SERVICE_ID)) {
				mon.setServiceId((int) data);
				return true;
			} else if (performanceConstant.equals(PerformanceConstants.ACTIVE_FROM)) {
				mon.setActiveFrom((Date) data);
				return true;
			} else if (performanceConstant.equals(PerformanceConstants.LAST_ACTIVITY)) {
				mon.setLastActivity((Date) data);
				return true;
			} 

			// Reached only when no common key matched, so a key such as bufferSize sent to a
			// monitor of another type returns false.
			if (mon instanceof MqttPerformanceMonitor) {
                if (performanceConstant.equals(PerformanceConstants.BUFFER_PERCENTUAL)) {
                    ((MqttPerformanceMonitor) mon).setBufferPercentual((int) data);
                    return true;
                } else if (performanceConstant.equals(PerformanceConstants.BUFFER_SIZE)) {
                    ((MqttPerformanceMonitor) mon).setBufferSize((int) data);
                    return true;
                } else if (performanceConstant.equals(PerformanceConstants.DISK_SPACE_OCCUPIED_PERCENTUAL)) {
                    ((MqttPerformanceMonitor) mon).setDiskSpaceOccupiedPercentual((int) data);
                    return true;
                } else if (performanceConstant.equals(PerformanceConstants.DISK_SPACE_OCCUPIED)) {
                    ((MqttPerformanceMonitor) mon).setSpaceOccupiedOnDisk((int) data);
                    return true;
                } else if (performanceConstant.equals(PerformanceConstants.GENERATING)) {
                    ((MqttPerformanceMonitor) mon).setRunning((boolean) data);
                    return true;
                } else if (performanceConstant.equals(PerformanceConstants.SENDING)) {
                    ((MqttPerformanceMonitor) mon).setSending((boolean) data);
                    return true;
                }
            }
		}
		return false;
	}
	
	/**
	 * Primitive fields come back boxed, so UPDATE_TIME gives a Long and the MQTT keys give Integer
	 * or Boolean. A null result covers both an unknown id and a key the monitor does not have.
	 */
	public synchronized Object getPerformanceData(int serviceId, String performanceConstant) {
		PerformanceMonitor mon = this.performanceList.get(serviceId);

		if (mon != null) {
			if (performanceConstant.equals(PerformanceConstants.UPDATE_TIME)) {
				return mon.getUpdateTime();
			} else if (performanceConstant.equals(PerformanceConstants.SERVICE_ID)) {
				return mon.getServiceId();
			} else if (performanceConstant.equals(PerformanceConstants.ACTIVE_FROM)) {
				return mon.getActiveFrom();
			} else if (performanceConstant.equals(PerformanceConstants.LAST_ACTIVITY)) {
				return mon.getLastActivity();
			}

			if (mon instanceof MqttPerformanceMonitor) {
                if (performanceConstant.equals(PerformanceConstants.BUFFER_PERCENTUAL)) {
                    return ((MqttPerformanceMonitor) mon).getBufferPercentual();
                } else if (performanceConstant.equals(PerformanceConstants.BUFFER_SIZE)) {
                    return ((MqttPerformanceMonitor) mon).getBufferSize();
                } else if (performanceConstant.equals(PerformanceConstants.DISK_SPACE_OCCUPIED_PERCENTUAL)) {
                    return ((MqttPerformanceMonitor) mon).getDiskSpaceOccupiedPercentual();
                } else if (performanceConstant.equals(PerformanceConstants.DISK_SPACE_OCCUPIED)) {
                    return ((MqttPerformanceMonitor) mon).getSpaceOccupiedOnDisk();
                } else if (performanceConstant.equals(PerformanceConstants.GENERATING)) {
                    return ((MqttPerformanceMonitor) mon).isRunning();
                } else if (performanceConstant.equals(PerformanceConstants.SENDING)) {
                    return ((MqttPerformanceMonitor) mon).isSending();
                }

            }
		}
		return null;
	}
}
