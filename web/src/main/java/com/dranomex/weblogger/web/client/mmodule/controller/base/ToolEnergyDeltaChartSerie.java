/*
 * A mutable bean for one chart bar. The label is set at construction; the variable, value, weight
 * and hasValue flag are set separately.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.base;

/**
 * Barra del grafico della variazione percentuale dell'energia di un utensile nell'ultimo ciclo
 * rispetto alla media. weight (energia totale dell'utensile) serve per ordinare le barre.
 */
public class ToolEnergyDeltaChartSerie {

	private String label;
	private SnapshotVariable variable;
	private double value;
	private double weight;
	/**
	 * Kept apart from value because value defaults to 0, which cannot tell an unset bar from a
	 * real zero.
	 */
	private boolean hasValue;

	/**
	 * Only the label is set here, so variable starts as null, value and weight as 0.0, and
	 * hasValue as false. Nothing in this class links setValue to setHasValue.
	 */
	public ToolEnergyDeltaChartSerie(String label) {
		setLabel(label);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public SnapshotVariable getVariable() {
		return variable;
	}

	public void setVariable(SnapshotVariable variable) {
		this.variable = variable;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public boolean isHasValue() {
		return hasValue;
	}

	public void setHasValue(boolean hasValue) {
		this.hasValue = hasValue;
	}
}
