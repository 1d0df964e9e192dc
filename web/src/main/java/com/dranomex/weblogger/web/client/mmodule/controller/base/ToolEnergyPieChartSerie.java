/*
 * Holds one pie slice tied to a single SnapshotVariable, with a label, a color, a value and a
 * separate hasValue flag. It builds a legend showing the value's share of a total given by the
 * caller.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.base;

import java.awt.Color;
import java.math.BigDecimal;

public class ToolEnergyPieChartSerie {

	private String label;
	private Color color;
	private SnapshotVariable variable;
	private double value;
	/**
	 * setValue does not touch this flag; it changes only through setHasValue.
	 */
	private boolean hasValue;

	public ToolEnergyPieChartSerie(String label) {
		setLabel(label);
	}

	public SnapshotVariable getVariable() {
		return variable;
	}

	public void setVariable(SnapshotVariable variable) {
		this.variable = variable;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	/**
	 * Calcula y regresa una leyenda de tipo "Etiqueta (valor%)"
	 * @param value Valor sobre el cual calcular el porcentaje
	 * @return leyenda
	 */
	public String getFullLabel(double value) {
		// For a value of 5 against a total of 8: 0.625 times 1000 gives 625 permille, and dividing
		// by ten shows 62.5%.
		int permille = (int) Math.round((this.value / value) * 1000);

		BigDecimal percent = BigDecimal.valueOf(permille);
		// BigDecimal division by ten is exact, so 100 permille prints as 10, not 10.0.
		percent = percent.divide(BigDecimal.valueOf(10));
		return label + " (" + percent + "%)";
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isHasValue() {
		return hasValue;
	}

	public void setHasValue(boolean hasValue) {
		this.hasValue = hasValue;
	}


}
