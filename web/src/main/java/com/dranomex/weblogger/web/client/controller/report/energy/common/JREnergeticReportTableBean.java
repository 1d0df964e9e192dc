/*
 * Row bean for the energy table pages: one time value plus one energy per table column, read by
 * property path when the table layout is generated.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.common;

import java.util.List;

/**
 * Classe JavaBean utilizzato per l'inserimento dei dati nella tabella dell'energia.
 *
 */
public class JREnergeticReportTableBean {
	private int time;
	/**
	 * Position i in this list feeds the table column bound to "energies[i].value".
	 */
	private List<ValueWithQualityBean> energies;

	public JREnergeticReportTableBean(int time, List<ValueWithQualityBean> energies) {
		this.time = time;
		this.energies = energies;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public List<ValueWithQualityBean> getEnergies() {
		return energies;
	}
	public void setEnergies(List<ValueWithQualityBean> energies) {
		this.energies = energies;
	}
}
