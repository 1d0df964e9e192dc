/*
 * Holds the filter values taken from the history page, and it cannot be changed. It has an
 * optional date range and three flags that select which alarm kinds to include. There are no
 * setters, so the controller builds a new instance for every load.
 */
package com.dranomex.weblogger.web.client.controller.history;

import java.util.Date;

/**
 * Bean di impostazione dei filtri di visiualizzazione dati
 *	per la grid delle notifiche.
 */
public class QueryFilterBean {

	/**
	 * Both dates come straight from the date boxes and may be null; the controller only checks
	 * that start is not after end when both are set.
	 */
	private final Date startDate;
	private final Date endDate;
	private final boolean includeAlarms;
	private final boolean includeDeviceAlarms;
	private final boolean includeSysAlarms;

	public QueryFilterBean(Date startDate, Date endDate, boolean includeAlarms, boolean includeDeviceAlarms,
			boolean includeSysAlarms) {

		this.startDate = startDate;
		this.endDate = endDate;
		this.includeAlarms = includeAlarms;
		this.includeDeviceAlarms = includeDeviceAlarms;
		this.includeSysAlarms = includeSysAlarms;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public boolean isIncludeAlarms() {
		return includeAlarms;
	}

	public boolean isIncludeDeviceAlarms() {
		return includeDeviceAlarms;
	}

	public boolean isIncludeSysAlarms() {
		return includeSysAlarms;
	}
}
