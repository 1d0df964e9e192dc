/*
 * Serializable holder of the formatted home-page readings, each paired with a quality flag through
 * StringData.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home;

import java.io.Serializable;

/**
 * Dati letti da mostrare nella pagina iniziale
 */
public class MachineHomeData implements Serializable {

	/**
	 * Each reading stays null when its variable is disabled or has never had a valid update.
	 */
	private StringData dailyEnergy;
	private StringData totalPower;
	private StringData totalEnergy;
	private StringData savedCO2;
	private StringData irradiance;

	/**
	 * Set true whenever the daily-energy variable is enabled, even if no value was read, so
	 * callers can tell "disabled" apart from "no data yet".
	 */
	private boolean dailyEnergyReadEnabled;

	public StringData getDailyEnergy() {
		return dailyEnergy;
	}

	public void setDailyEnergy(StringData dailyEnergy) {
		this.dailyEnergy = dailyEnergy;
	}

	public StringData getTotalPower() {
		return totalPower;
	}

	public void setTotalPower(StringData totalPower) {
		this.totalPower = totalPower;
	}

	public StringData getTotalEnergy() {
		return totalEnergy;
	}

	public void setTotalEnergy(StringData totalEnergy) {
		this.totalEnergy = totalEnergy;
	}

	public StringData getSavedCO2() {
		return savedCO2;
	}

	public void setSavedCO2(StringData savedCO2) {
		this.savedCO2 = savedCO2;
	}

	public StringData getIrradiance() {
		return irradiance;
	}

	public void setIrradiance(StringData irradiance) {
		this.irradiance = irradiance;
	}

	public boolean isDailyEnergyReadEnabled() {
		return dailyEnergyReadEnabled;
	}

	public void setDailyEnergyReadEnabled(boolean dailyEnergyReadEnabled) {
		this.dailyEnergyReadEnabled = dailyEnergyReadEnabled;
	}
}
