/*
 * A mutable bean carrying one point of the energy chart, with a getter and setter for each field.
 * The constructor sets all four fields at once.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.common;

/**
 * Classe JavaBean utilizzata per l'inserimento dei dati nel grafico dell'energia:
 * serie (legenda), istante (ora o giorno, asse X), energia e qualita'.
 */
public class JREnergeticReportGraphBean {
	private String serie;
	/**
	 * The time is stored as text, not as a date, so its format is decided by whoever builds the
	 * bean.
	 */
	private String time;
	/**
	 * Energy is a primitive double, so it can never be null; an unset value reads as 0.0.
	 */
	private double energy;
	private boolean quality;

	public JREnergeticReportGraphBean(String serie, String time, double energy, boolean quality) {
		this.serie = serie;
		this.time = time;
		this.energy = energy;
		this.quality = quality;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public double getEnergy() {
		return energy;
	}

	public void setEnergy(double energy) {
		this.energy = energy;
	}

	public boolean isQuality() {
		return quality;
	}

	public void setQuality(boolean quality) {
		this.quality = quality;
	}
}
