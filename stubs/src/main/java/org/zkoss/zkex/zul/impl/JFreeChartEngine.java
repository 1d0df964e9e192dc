/*
 * Stand-in for the JFreeChart engine of ZK 5 PE (org.zkoss.zkex.zul.impl.JFreeChartEngine, not
 * served): draws a ZK Chart with JFreeChart as a PNG. Category models give bar, line or area charts,
 * pie models pie charts, XY models line charts; subclasses adjust the chart in prepareJFreeChart.
 */

package org.zkoss.zkex.zul.impl;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.zkoss.zul.CategoryModel;
import org.zkoss.zul.Chart;
import org.zkoss.zul.ChartModel;
import org.zkoss.zul.PieModel;
import org.zkoss.zul.XYModel;
import org.zkoss.zul.impl.ChartEngine;

public class JFreeChartEngine implements ChartEngine {

	/**
	 * Lets a subclass change the chart before it is drawn.
	 *
	 * @return true when the subclass changed the chart (the value is not used otherwise)
	 */
	protected boolean prepareJFreeChart(JFreeChart jfchart, Chart chart) {
		return false;
	}

	@Override
	public byte[] drawChart(Object data) {
		Chart chart = (Chart) data;
		JFreeChart jfchart = createChart(chart);
		prepareJFreeChart(jfchart, chart);
		try {
			return ChartUtilities.encodeAsPNG(jfchart.createBufferedImage(Math.max(chart.getIntWidth(), 1), Math.max(chart.getIntHeight(), 1)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static JFreeChart createChart(Chart chart) {
		ChartModel model = chart.getModel();
		String type = chart.getType() != null ? chart.getType() : "";
		PlotOrientation orient = "horizontal".equals(chart.getOrient()) ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL;
		boolean legend = chart.isShowLegend();
		boolean tips = chart.isShowTooltiptext();
		if (model instanceof PieModel) {
			PieModel pie = (PieModel) model;
			DefaultPieDataset ds = new DefaultPieDataset();
			for (Object c : pie.getCategories()) {
				ds.setValue((Comparable<?>) c, pie.getValue((Comparable<?>) c));
			}
			return chart.isThreeD() ? ChartFactory.createPieChart3D(chart.getTitle(), ds, legend, tips, false)
					: ChartFactory.createPieChart(chart.getTitle(), ds, legend, tips, false);
		}
		if (model instanceof XYModel) {
			XYModel xy = (XYModel) model;
			XYSeriesCollection ds = new XYSeriesCollection();
			for (Object s : xy.getSeries()) {
				XYSeries series = new XYSeries((Comparable<?>) s);
				for (int i = 0; i < xy.getDataCount((Comparable<?>) s); i++) {
					series.add(xy.getX((Comparable<?>) s, i), xy.getY((Comparable<?>) s, i));
				}
				ds.addSeries(series);
			}
			// Every chart built here gets null axis labels, so a Chart's x and y axis labels are
			// not drawn, unlike ZK's engine, which uses them.
			return ChartFactory.createXYLineChart(chart.getTitle(), null, null, ds, orient, legend, tips, false);
		}
		DefaultCategoryDataset ds = new DefaultCategoryDataset();
		if (model instanceof CategoryModel) {
			CategoryModel cat = (CategoryModel) model;
			for (Object s : cat.getSeries()) {
				for (Object c : cat.getCategories()) {
					Number v = cat.getValue((Comparable<?>) s, (Comparable<?>) c);
					if (v != null) {
						ds.addValue(v, (Comparable<?>) s, (Comparable<?>) c);
					}
				}
			}
		}
		if (type.contains("line")) {
			return chart.isThreeD() ? ChartFactory.createLineChart3D(chart.getTitle(), null, null, ds, orient, legend, tips, false)
					: ChartFactory.createLineChart(chart.getTitle(), null, null, ds, orient, legend, tips, false);
		}
		// A type such as "stacked_area" also matches here and is drawn as a plain area chart,
		// while ZK draws it with stacked areas.
		if (type.contains("area")) {
			return ChartFactory.createAreaChart(chart.getTitle(), null, null, ds, orient, legend, tips, false);
		}
		if (type.contains("stacked")) {
			return ChartFactory.createStackedBarChart(chart.getTitle(), null, null, ds, orient, legend, tips, false);
		}
		// Any type not matched above, such as "waterfall", falls back to a bar chart in this stub,
		// while ZK draws it as its own chart type.
		return chart.isThreeD() ? ChartFactory.createBarChart3D(chart.getTitle(), null, null, ds, orient, legend, tips, false)
				: ChartFactory.createBarChart(chart.getTitle(), null, null, ds, orient, legend, tips, false);
	}
}
