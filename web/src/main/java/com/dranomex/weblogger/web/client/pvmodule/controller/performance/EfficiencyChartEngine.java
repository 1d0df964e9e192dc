/*
 * Customises the category chart that ZK draws through JFreeChart: it labels both axes from
 * localized resource keys, gives them the same 12-point label font, and fixes the value axis at 0
 * to 110 with whole-number ticks.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.performance;

import java.awt.Font;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.zkoss.util.resource.Labels;
import org.zkoss.zkex.zul.impl.JFreeChartEngine;
import org.zkoss.zul.Chart;

/**
 * Engine via JFreeChart per la creazione del grafico d'efficienza
 *
 */
public class EfficiencyChartEngine extends JFreeChartEngine {

	@Override
	protected boolean prepareJFreeChart(JFreeChart jfchart, Chart chart) {
		// prendo il plot
		CategoryPlot categoryPlot = jfchart.getCategoryPlot();

		// creo l'asse x
		CategoryAxis samplesAxis = categoryPlot.getDomainAxis();
		samplesAxis.setLabel(Labels.getLabel("performance.graph.xAxisLabel"));
		// The 12-point font is derived from the domain axis label font and reused for the range
		// axis, so both axis labels share one face and size.
		Font axisFont = samplesAxis.getLabelFont().deriveFont(12F);
		samplesAxis.setLabelFont(axisFont);

		// creo l'asse y
		ValueAxis efficiencyAxis = categoryPlot.getRangeAxis();
		efficiencyAxis.setLabel(Labels.getLabel("performance.graph.yAxisLabel"));
		efficiencyAxis.setLabelFont(axisFont);
		efficiencyAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		efficiencyAxis.setUpperMargin(110);
		// A fixed range turns off automatic scaling, so any value above 110 falls outside the plot
		// area.
		efficiencyAxis.setRange(0, 110.0);

		return false;
	}

}
