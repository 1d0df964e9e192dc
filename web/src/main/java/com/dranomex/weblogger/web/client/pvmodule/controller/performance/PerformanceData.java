/*
 * Holds one grid row of performance figures for a group. Each stage of the chain (solar radiation,
 * theoretical PV, real PV, inverter, line) carries its power twice: once as preformatted text with
 * an engineering unit and once as a number. Four efficiency values sit alongside these. Nothing in
 * this class computes, checks or links the values, so the producer must fill the text and numeric
 * forms itself. Only the group is fixed at construction; every other field starts null and stays
 * null until its setter runs.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.performance;

/**
 * Dati di prestazione visualizzati nella griglia
 * 
 *
 */
public class PerformanceData {
	// gruppo
	private final String group;

	// potenza in W (eng) della radiazione solare
	private String solarRadiationPowerWEngUnit;

	// potenza in W (eng) teorica dei pannelli fotovoltaici
	private String theoricPVPowerWEngUnit;

	// potenza in W (eng) reale dei pannelli fotovoltaici
	private String realPVPowerWEngUnit;

	// potenza in W (eng) agli inverter
	private String inverterPowerWEngUnit;

	// potenza in W (eng) alla linea
	private String linePowerWEngUnit;

	// potenza numerica della radiazione solare
	private Double solarRadiationPower;

	// potenza numerica teorica dei pannelli fotovoltaici
	private Double theoricPVPower;

	// potenza numerica reale dei pannelli fotovoltaici
	private Double realPVPower;

	// potenza numerica agli inverter
	private Double inverterPower;

	// potenza numerica alla linea
	private Double linePower;

	// rendimento dal PV teorico
	private Double theoricPVEfficiency;

	// rendimento dal PV reale
	private Double realPVEfficiency;

	// rendimento agli inverter
	private Double inverterEfficiency;

	// rendimento alla linea
	private Double lineEfficiency;

	/***********************************************************
	 * Costruttori & funzioni
	 ***********************************************************/

	public PerformanceData(String group) {
		// Only group is set here, and it cannot change later. A null group is accepted, and
		// toString prints it as "null".
		super();
		this.group = group;
	}

	/***********************************************************
	 * Getter & setter
	 ***********************************************************/

	public String getSolarRadiationPowerWEngUnit() {
		// Getters return exactly what the setters stored; null means the value was never set or
		// was set to null, so the grid has to cope with it.
		return solarRadiationPowerWEngUnit;
	}

	/**
	 * Each text field is set on its own, and setting a numeric power does not update its text
	 * form, or the reverse.
	 */
	public void setSolarRadiationPowerWEngUnit(String solarRadiationPowerWEngUnit) {
		this.solarRadiationPowerWEngUnit = solarRadiationPowerWEngUnit;
	}

	public String getTheoricPVPowerWEngUnit() {
		return theoricPVPowerWEngUnit;
	}

	public void setTheoricPVPowerWEngUnit(String theoricPVPowerWEngUnit) {
		this.theoricPVPowerWEngUnit = theoricPVPowerWEngUnit;
	}

	public String getRealPVPowerWEngUnit() {
		return realPVPowerWEngUnit;
	}

	public void setRealPVPowerWEngUnit(String realPVPowerWEngUnit) {
		this.realPVPowerWEngUnit = realPVPowerWEngUnit;
	}

	public String getInverterPowerWEngUnit() {
		return inverterPowerWEngUnit;
	}

	public void setInverterPowerWEngUnit(String inverterPowerWEngUnit) {
		this.inverterPowerWEngUnit = inverterPowerWEngUnit;
	}

	public String getLinePowerWEngUnit() {
		return linePowerWEngUnit;
	}

	public void setLinePowerWEngUnit(String linePowerWEngUnit) {
		this.linePowerWEngUnit = linePowerWEngUnit;
	}

	/**
	 * Numeric values are Double objects rather than double, so a missing reading stays null
	 * instead of turning into 0.
	 */
	public Double getSolarRadiationPower() {
		return solarRadiationPower;
	}

	public void setSolarRadiationPower(Double solarRadiationPower) {
		this.solarRadiationPower = solarRadiationPower;
	}

	public Double getTheoricPVPower() {
		return theoricPVPower;
	}

	public void setTheoricPVPower(Double theoricPVPower) {
		this.theoricPVPower = theoricPVPower;
	}

	public Double getRealPVPower() {
		return realPVPower;
	}

	public void setRealPVPower(Double realPVPower) {
		this.realPVPower = realPVPower;
	}

	public Double getInverterPower() {
		return inverterPower;
	}

	public void setInverterPower(Double inverterPower) {
		this.inverterPower = inverterPower;
	}

	public Double getLinePower() {
		return linePower;
	}

	public void setLinePower(Double linePower) {
		this.linePower = linePower;
	}

	/**
	 * Efficiency values are stored as given and are not derived here from the power fields, so
	 * their scale is whatever the caller supplies.
	 */
	public Double getTheoricPVEfficiency() {
		return theoricPVEfficiency;
	}

	public void setTheoricPVEfficiency(Double theoricPVEfficiency) {
		this.theoricPVEfficiency = theoricPVEfficiency;
	}

	public Double getRealPVEfficiency() {
		return realPVEfficiency;
	}

	public void setRealPVEfficiency(Double realPVEfficiency) {
		this.realPVEfficiency = realPVEfficiency;
	}

	public Double getInverterEfficiency() {
		return inverterEfficiency;
	}

	public void setInverterEfficiency(Double inverterEfficiency) {
		this.inverterEfficiency = inverterEfficiency;
	}

	public Double getLineEfficiency() {
		return lineEfficiency;
	}

	public void setLineEfficiency(Double lineEfficiency) {
		this.lineEfficiency = lineEfficiency;
	}

	public String getGroup() {
		return group;
	}

	@Override
	public String toString() {
		// Lists all fifteen fields in declaration order, and any field left unset prints as
		// "null".
		return "PerformanceData [group=" + group + ", solarRadiationPowerWEngUnit=" + solarRadiationPowerWEngUnit
				+ ", theoricPVPowerWEngUnit=" + theoricPVPowerWEngUnit + ", realPVPowerWEngUnit=" + realPVPowerWEngUnit
				+ ", inverterPowerWEngUnit=" + inverterPowerWEngUnit + ", linePowerWEngUnit=" + linePowerWEngUnit
				+ ", solarRadiationPower=" + solarRadiationPower + ", theoricPVPower=" + theoricPVPower
				+ ", realPVPower=" + realPVPower + ", inverterPower=" + inverterPower + ", linePower=" + linePower
				+ ", theoricPVEfficiency=" + theoricPVEfficiency + ", realPVEfficiency=" + realPVEfficiency
				+ ", inverterEfficiency=" + inverterEfficiency + ", lineEfficiency=" + lineEfficiency + "]";
	}

}
