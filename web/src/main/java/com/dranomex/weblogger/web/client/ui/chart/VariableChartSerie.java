/*
 * Mutable holder for one chart series, keyed by an identifier fixed at construction. Colour,
 * dataset, intervals and index are assigned later through setters. The interval list starts empty,
 * so its getter returns non-null until a caller passes null. Both getter and setter hand the list
 * over by reference, so changes made by callers show up here.
 */
package com.dranomex.weblogger.web.client.ui.chart;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.jfree.data.xy.XYDataset;

/**
 * Serie di un grafico relativa ad una variabile: colore, dati, intervalli a qualita' falsa
 * (coppie di istanti inizio/fine) e indice della serie nel grafico.
 */
public class VariableChartSerie {
	private final String globalId;
	private Color color;
	private XYDataset dataset;
	private List<Long> qualityIntervals = new ArrayList<Long>();
	/**
	 * Stays 0 until setSerieIndex is called.
	 */
	private int serieIndex;

	public VariableChartSerie(String globalId) {
		this.globalId = globalId;
	}

	public String getGlobalId() {
		return globalId;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public XYDataset getDataset() {
		return dataset;
	}

	public void setDataset(XYDataset dataset) {
		this.dataset = dataset;
	}

	public List<Long> getQualityIntervals() {
		return qualityIntervals;
	}

	public void setQualityIntervals(List<Long> qualityIntervals) {
		this.qualityIntervals = qualityIntervals;
	}

	public int getSerieIndex() {
		return serieIndex;
	}

	public void setSerieIndex(int serieIndex) {
		this.serieIndex = serieIndex;
	}
}
