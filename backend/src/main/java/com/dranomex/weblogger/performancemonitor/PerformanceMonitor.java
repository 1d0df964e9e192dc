/*
 * Plain mutable bean with no checks or synchronization: each field keeps its default (0 or null)
 * until its setter runs, so activeFrom and lastActivity read as null on a fresh monitor.
 */
package com.dranomex.weblogger.performancemonitor;

import java.util.Date;

/**
 * Base of the performance monitors kept in PerformanceRegistry, keyed by service id: the data
 * common to every service (UPDATE_TIME, SERVICE_ID, ACTIVE_FROM, LAST_ACTIVITY).
 */
public class PerformanceMonitor {
	private int serviceId;
	/**
	 * Stored as given; no unit is fixed here.
	 */
	private long updateTime;
	private Date activeFrom;
	private Date lastActivity;

	public int getServiceId() {
		return serviceId;
	}
	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}
	public long getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
	public Date getActiveFrom() {
		return activeFrom;
	}
	public void setActiveFrom(Date activeFrom) {
		this.activeFrom = activeFrom;
	}
	public Date getLastActivity() {
		return lastActivity;
	}
	public void setLastActivity(Date lastActivity) {
		this.lastActivity = lastActivity;
	}

}
