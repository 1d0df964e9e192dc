/*
 * Holds one pie slice: a label, a color, a numeric value and a mutable list of SnapshotVariable
 * entries that callers fill through getVariables. It also formats a legend giving the slice's
 * share of a total passed in by the caller.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.base;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OperatingEnergyPieChartSerie {

	private String label;
	private Color color;
	private final List<SnapshotVariable> variables = new ArrayList<SnapshotVariable>();
	private double value;

	public OperatingEnergyPieChartSerie(String label) {
		setLabel(label);
	}

	public List<SnapshotVariable> getVariables() {
		return variables;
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
	 * @param value Valor sobre el cual calcular el porcentaje.
	 * @return leyenda
	 */
	public String getFullLabel(double value) {
		// The share is rounded to whole permille so the text shows at most one decimal: a value of
		// 1 against a total of 3 gives 333 permille, shown as 33.3%.
		int permille = (int) Math.round((this.value / value) * 1000);

		BigDecimal percent = BigDecimal.valueOf(permille);
		// Dividing by ten always ends exactly in BigDecimal, so no rounding mode is needed and 250
		// permille prints as 25, not 25.0.
		percent = percent.divide(BigDecimal.valueOf(10));
		return label + " (" + percent + "%)";
	}

	public void setLabel(String label) {
		this.label = label;
	}


}
