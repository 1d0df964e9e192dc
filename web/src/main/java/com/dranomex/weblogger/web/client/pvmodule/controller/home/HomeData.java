/*
 * Serializable snapshot of the formatted values and quality flags that HomeDataCalculator builds
 * and HomeController.updateTotals displays.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.home;

import java.io.Serializable;

public class HomeData implements Serializable {

    /**
     * Each value stays null when its variable is disabled or has never had a valid update, which
     * the controller treats as leaving the display unchanged.
     */
    private StringData dailyEnergy;
    private StringData totalPower;
    private StringData totalEnergy;
    private StringData savedCO2;
    private StringData irradiance;
    /**
     * True only when G_TV6 is enabled, even if no value could be read.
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
