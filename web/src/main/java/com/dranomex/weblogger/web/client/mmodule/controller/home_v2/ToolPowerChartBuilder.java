/*
 * Renders average power per cycle for each tool variable of a ToolDataProvider, one line per tool.
 * toBufferedImage checks the size, then updateSeries sets the window from the cache dates and the
 * Context duration. It sorts the tools by event value and builds up to MAX_VISUALIZED_SERIE_COUNT
 * datasets with matching colors, which createChart plots by index. The provider must already be
 * refreshed, since this class only reads it.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home_v2;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.mmodule.controller.base.Differential;
import com.dranomex.weblogger.web.client.mmodule.controller.base.DifferentialConverter;
import com.dranomex.weblogger.web.client.mmodule.controller.base.SerieAnalyzer;
import com.dranomex.weblogger.web.client.mmodule.controller.base.SnapshotVariable;
import com.dranomex.weblogger.web.client.ui.chart.SerieAnalysis;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.TimeZones;
import org.zkoss.util.resource.Labels;

/**
 * Grafico della potenza media (kW) per ciclo di ciascun utensile, sugli ultimi minuti configurati
 * (mhomev2.tool.powerPlot.durationMinutes). Gli utensili sono ordinati per numero; ne sono mostrati
 * al massimo MAX_VISUALIZED_SERIE_COUNT.
 */
public class ToolPowerChartBuilder extends ChartBuilder {

	public static final String VALIDATION_OK = "";
	public static final String VALIDATION_GENERIC_ERROR = Labels.getLabel("devices.chart.errMsg.generic");
	private static final Stroke LINE_STROKE = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	private static final Font AXIS_LABEL_FONT = new Font("SansSerif", Font.BOLD, 13);
	private static final Font AXIS_TICK_FONT = new Font("SansSerif", Font.BOLD, 11);
	/**
	 * There is one color per visible series. At most 12 series are built, so the modulo in
	 * updateSeries never wraps around.
	 */
	private static final Color[] COLORS = new Color[] {
		new Color(243, 100, 0),
		new Color(164, 1, 2),
		new Color(88, 0, 1),
		new Color(197, 48, 88),
		new Color(139, 33, 61),
		new Color(43, 112, 127),
		new Color(64, 168, 191),
		new Color(85, 223, 255),
		new Color(47, 93, 8),
		new Color(98, 175, 16),
		new Color(117, 225, 23),
		new Color(255, 188, 12)
	};
	/**
	 * Tools beyond the first 12 after sorting are left out of the chart.
	 */
	private static final int MAX_VISUALIZED_SERIE_COUNT = 12;
	private static final Logger logger = LoggerFactory.getLogger(ToolPowerChartBuilder.class);

	private final ToolDataProvider dataProvider;
	private final List<XYDataset> datasets = new ArrayList<XYDataset>();
	private final List<Color> colors = new ArrayList<Color>();
	private int width;
	private int height;
	private Date startDate;
	private Date endDate;

	public ToolPowerChartBuilder(ToolDataProvider dataProvider) {
		this.dataProvider = dataProvider;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	private void validate() throws ChartBuilderException {
		String userMsg = VALIDATION_OK;
		// Only the size is checked; the dates come from the provider.
		if (width <= 0) {
			logger.error("Larghezza grafico non valida: {}", width);
			userMsg = VALIDATION_GENERIC_ERROR;
		}
		if (height <= 0) {
			logger.error("Altezza grafico non valida: {}", height);
			userMsg = VALIDATION_GENERIC_ERROR;
		}
		if (!userMsg.equals(VALIDATION_OK)) {
			throw new ChartBuilderException(userMsg);
		}
	}

	@Override
	public BufferedImage toBufferedImage() throws ChartBuilderException {
		logger.debug("Creazione grafico width {}, height {}", width, height);
		// A validation error is thrown as is; later failures are wrapped with the generic message.
		validate();
		try {
			updateSeries();
			JFreeChart chart = createChart();
			return chart.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB, null);
		} catch (Exception e) {
			logger.error("Errore nell'elaborazione del grafico", e);
			throw new ChartBuilderException(VALIDATION_GENERIC_ERROR, e);
		}
	}

	/**
	 * Calcola il periodo del grafico: termina all'ultimo caricamento della cache (o adesso) e dura
	 * i minuti configurati; senza durata configurata copre l'intera cache.
	 */
	private void updatePlotWindow(int durationMinutes) {
		endDate = dataProvider.getEndCacheDate() != null ? dataProvider.getEndCacheDate() : new Date();
		if (durationMinutes > 0) {
			// The long literal keeps the product from overflowing int; for example, 60 minutes
			// gives 3,600,000 ms.
			startDate = new Date(endDate.getTime() - durationMinutes * 60000L);
		} else if (dataProvider.getStartCacheDate() != null) {
			startDate = dataProvider.getStartCacheDate();
		} else {
			// Used when neither a duration nor a cache start is available.
			startDate = new Date(endDate.getTime() - dataProvider.getCacheWindowMinutes() * 60000L);
		}
	}

	/**
	 * Serie dei cicli della variabile terminati nel periodo del grafico; ogni ciclo e' un punto
	 * posto alla sua fine.
	 */
	private XYDataset createDataset(String name, List<Differential> edd, boolean energy) {
		TimeZone tz = TimeZones.getCurrent();
		TimeSeries timeSeries = new TimeSeries(name);
		for (Differential d : edd) {
			// The bounds are inclusive, so cycles ending exactly on startDate or endDate stay.
			if (d.getD2().before(startDate) || d.getD2().after(endDate)) {
				continue;
			}
			RegularTimePeriod period = RegularTimePeriod.createInstance(Millisecond.class, d.getD2(), tz);
			// updateSeries always passes false, so every tool series is in kW.
			timeSeries.addOrUpdate(period, energy ? DifferentialConverter.toEnergyWh(d) : DifferentialConverter.toPowerkW(d));
		}
		TimeSeriesCollection collection = new TimeSeriesCollection();
		collection.addSeries(timeSeries);
		return collection;
	}

	private JFreeChart createChart(String yLabel, List<XYDataset> datasets, List<Color> colors) {
		JFreeChart jfreechart = ChartFactory.createTimeSeriesChart(null, Labels.getLabel("chart.graph.xAxisLabel"),
				yLabel, null, true, false, false);
		jfreechart.setBackgroundImageAlpha(0.7F);
		jfreechart.setBackgroundPaint(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150));
		jfreechart.setBorderVisible(false);

		XYPlot xyPlot = (XYPlot) jfreechart.getPlot();
		xyPlot.setBackgroundPaint(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150));
		xyPlot.setDomainGridlinePaint(Color.lightGray);
		xyPlot.setRangeGridlinePaint(Color.lightGray);

		// colors has exactly one entry per dataset, built alongside it in updateSeries.
		for (int i = 0; i < datasets.size(); i++) {
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
			renderer.setSeriesPaint(0, colors.get(i));
			renderer.setSeriesStroke(0, LINE_STROKE);
			xyPlot.setDataset(i, datasets.get(i));
			xyPlot.setRenderer(i, renderer);
		}

		ValueAxis domainAxis = xyPlot.getDomainAxis();
		if (domainAxis instanceof DateAxis) {
			DateAxis xAxis = (DateAxis) domainAxis;
			xAxis.setMinimumDate(startDate);
			xAxis.setMaximumDate(endDate);
			xAxis.setLabelFont(AXIS_LABEL_FONT);
			xAxis.setTickLabelFont(AXIS_TICK_FONT);
		}

		// Asse Y dal minimo (o da 0) al massimo dei valori, con un margine
		SerieAnalysis analysis = SerieAnalyzer.analyze(datasets);
		double min = 0;
		double max = 1;
		if (analysis.getCount() > 0) {
			min = Math.min(0, analysis.getMin());
			max = analysis.getMax() > min ? analysis.getMax() : min + 1;
		}
		NumberAxis yAxis = (NumberAxis) xyPlot.getRangeAxis();
		yAxis.setLowerMargin(0.02);
		yAxis.setUpperMargin(0.05);
		yAxis.setRangeWithMargins(min, max);
		yAxis.setLabelFont(AXIS_LABEL_FONT);
		yAxis.setTickLabelFont(AXIS_TICK_FONT);
		return jfreechart;
	}

	/**
	 * Aggiorna i dati del grafico tramite il data provider (che deve essere gia' aggiornato).
	 */
	private void updateSeries() throws SQLException {
		// Without a registered Context the duration is -1, so the window covers the cache.
		int durationMinutes = WebLoggerRegistry.contains(Context.class)
				? WebLoggerRegistry.get(Context.class).getToolPowerPlotDurationMinutes() : -1;
		updatePlotWindow(durationMinutes);
		datasets.clear();
		colors.clear();

		// Copied before sorting so the provider's own collection keeps its order.
		List<SnapshotVariable> tools = new ArrayList<SnapshotVariable>(dataProvider.getToolSnapshotVariables());
		Collections.sort(tools, new Comparator<SnapshotVariable>() {
			@Override
			public int compare(SnapshotVariable o1, SnapshotVariable o2) {
				// Sorts ascending by event value; each tool must have a non-null value, or
				// unboxing throws.
				return Double.compare(o1.getEventNumericValue(), o2.getEventNumericValue());
			}
		});
		for (SnapshotVariable tool : tools) {
			// Example: with 15 tools numbered 1 to 15, T13 to T15 are not shown.
			if (datasets.size() >= MAX_VISUALIZED_SERIE_COUNT) {
				break;
			}
			// The label is "T" followed by the event value rounded to the nearest integer, so 7.0
			// gives T7 and 3.6 gives T4.
			String label = "T" + (int) Math.round(tool.getEventNumericValue().doubleValue());
			datasets.add(createDataset(label, dataProvider.getDifferentials(tool), false));
			// The color is picked by the current list size, so the n-th tool shown gets COLORS[n].
			colors.add(COLORS[colors.size() % COLORS.length]);
		}
	}

	private JFreeChart createChart() {
		// Power only, so the unit label is fixed at kW.
		return createChart("kW", datasets, colors);
	}
}
