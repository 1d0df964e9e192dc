/*
 * Builds a JFreeChart image of per-cycle energy or average power for a list of labelled snapshot
 * variables. The caller sets the size, the chart period and optionally a statistics variable and
 * period, adds variables, then calls toBufferedImage. That method validates the settings, then
 * updateSeries reloads every series and the mean from EnergyDifferentialCalculator, and
 * createChart assembles the plot, which is then rendered. Each generation replaces the datasets,
 * the last-cycle map and the mean, so getMean and getLastEnergyDifferential only reflect the most
 * recent call.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home;

import com.dranomex.weblogger.web.client.mmodule.controller.base.Differential;
import com.dranomex.weblogger.web.client.mmodule.controller.base.DifferentialConverter;
import com.dranomex.weblogger.web.client.mmodule.controller.base.LevelLineSerie;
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
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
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
 * Classe che permette la generazione del grafico dell'energia (o della potenza media) per ciclo
 * delle variabili snapshot (operativa e idle) nel periodo richiesto.
 * <p>
 * Ogni ciclo (differenziale) e' un punto posto alla fine del ciclo: in Wh se il grafico e' di
 * energia, in kW (potenza media del ciclo) altrimenti. Una linea orizzontale riporta la media per
 * ciclo della variabile statistica calcolata sul periodo statistico.
 */
public class EnergyChartBuilder {

	/**
	 * These messages are resolved from ZK labels once, when the class is initialized, not on every
	 * call; validate compares against VALIDATION_OK to detect a failure.
	 */
	public static final String VALIDATION_OK = "";
	public static final String VALIDATION_GENERIC_ERROR = Labels.getLabel("devices.chart.errMsg.generic");
	public static final String VALIDATION_DATE_ERROR = Labels.getLabel("devices.chart.errMsg.date");

	/**
	 * Colori delle serie nell'ordine di inserimento: operativa, idle, poi le altre.
	 */
	private static final Color[] COLORS = {
		new Color(22, 115, 113),
		new Color(83, 209, 207),
		new Color(243, 100, 0),
		new Color(98, 175, 16)
	};
	private static final Color COLOR_MEAN = new Color(187, 0, 1);
	/**
	 * One stroke shared by every series renderer: 2-pixel lines with rounded caps and joins.
	 */
	private static final Stroke LINE_STROKE = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
	private static final Font AXIS_LABEL_FONT = new Font("SansSerif", Font.BOLD, 13);
	private static final Font AXIS_TICK_FONT = new Font("SansSerif", Font.BOLD, 11);

	private static final Logger logger = LoggerFactory.getLogger(EnergyChartBuilder.class);

	/**
	 * Etichetta della serie -> variabile, nell'ordine di inserimento.
	 */
	private final Map<String, SnapshotVariable> variables = new LinkedHashMap<String, SnapshotVariable>();
	/**
	 * Maps each series label to a dataset holding that single series. updateSeries rebuilds it in
	 * the order of variables, so plot index and color index follow the order in which variables
	 * were added.
	 */
	private final Map<String, XYDataset> datasets = new LinkedHashMap<String, XYDataset>();
	/**
	 * Holds the last cycle of each variable from the latest updateSeries. A variable with no
	 * cycles is absent, which getLastEnergyDifferential reports as -1.
	 */
	private final Map<SnapshotVariable, Differential> lastDifferentials = new HashMap<SnapshotVariable, Differential>();
	/**
	 * Optional. When it is null no mean line is plotted, and mean is still reset to 0.
	 */
	private SnapshotVariable statVariable;
	/**
	 * Rebuilt on every updateSeries even without a statistics variable, but createChart only plots
	 * it when statVariable is set.
	 */
	private LevelLineSerie meanSerie;

	private int width;
	private int height;
	private Date startDate;
	private Date endDate;
	private Date startStatDate;
	private Date endStatDate;
	private boolean energyGraph = true;
	/**
	 * Energia media per ciclo della variabile statistica, nelle unita' dei differenziali.
	 */
	private double mean;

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

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public Date getStartStatDate() {
		return startStatDate;
	}

	public void setStartStatDate(Date startStatDate) {
		this.startStatDate = startStatDate;
	}

	public Date getEndStatDate() {
		return endStatDate;
	}

	public void setEndStatDate(Date endStatDate) {
		this.endStatDate = endStatDate;
	}

	public boolean isEnergyGraph() {
		return energyGraph;
	}

	/**
	 * @param energyGraph true per il grafico dell'energia (Wh), false per la potenza media (kW)
	 */
	public void setEnergyGraph(boolean energyGraph) {
		this.energyGraph = energyGraph;
	}

	/**
	 * Clears only the variable list. Datasets and last cycles keep the previous generation until
	 * the next toBufferedImage.
	 */
	public void removeAllVariables() {
		variables.clear();
	}

	public void addVariable(String label, SnapshotVariable variable) {
		// A repeated label replaces the earlier variable but keeps its first position, because
		// LinkedHashMap keeps the original insertion order.
		variables.put(label, variable);
	}

	public void setStatVariable(SnapshotVariable statVariable) {
		this.statVariable = statVariable;
	}

	/**
	 * @return energia media per ciclo della variabile statistica, calcolata all'ultima generazione
	 *         (0 se non ci sono cicli)
	 */
	public double getMean() {
		return mean;
	}

	/**
	 * @return energia dell'ultimo ciclo della variabile nel periodo del grafico, calcolata
	 *         all'ultima generazione; -1 se non ci sono cicli
	 */
	public double getLastEnergyDifferential(SnapshotVariable variable) {
		// The lookup uses the variable's equals and hashCode, so the argument must equal a
		// variable registered through addVariable.
		Differential last = lastDifferentials.get(variable);
		return last == null ? -1 : last.getValue();
	}

	private void validate() throws ChartBuilderException {
		// Every check runs, so each problem gets logged. The message of the last failing check
		// wins: a bad width together with reversed dates yields the date message.
		String userMsg = VALIDATION_OK;
		if (width <= 0) {
			logger.error("Larghezza grafico non valida: {}", width);
			userMsg = VALIDATION_GENERIC_ERROR;
		}
		if (height <= 0) {
			logger.error("Altezza grafico non valida: {}", height);
			userMsg = VALIDATION_GENERIC_ERROR;
		}
		if (startDate == null) {
			logger.error("Data iniziale del grafico non specificata");
			userMsg = VALIDATION_GENERIC_ERROR;
		}
		if (endDate == null) {
			logger.error("Data finale del grafico non specificata");
			userMsg = VALIDATION_GENERIC_ERROR;
		} else if (startDate != null && endDate.compareTo(startDate) <= 0) {
			logger.error("La data finale del grafico deve essere posteriore a quella iniziale: start={}, end={}", startDate, endDate);
			userMsg = VALIDATION_DATE_ERROR;
		}
		if (!VALIDATION_OK.equals(userMsg)) {
			throw new ChartBuilderException(userMsg);
		}
	}

	/**
	 * Permette la generazione del grafico
	 *
	 * @return l'immagine generata in {@code BufferedImage}
	 * @throws ChartBuilderException se le impostazioni non sono valide o la generazione fallisce
	 */
	public BufferedImage toBufferedImage() throws ChartBuilderException {
		logger.debug("Creazione grafico per {} variabili, data iniziale {}, data finale {}, width {}, height {}",
				new Object[] { variables.size(), startDate, endDate, width, height });
		// Validation runs outside the try, so its exception reaches the caller unchanged. Any
		// later failure, SQLException included, is logged and rethrown with the generic message.
		validate();
		try {
			updateSeries();
			JFreeChart chart = createChart();
			// The ARGB image type keeps the translucent backgrounds set in createChart.
			return chart.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB, null);
		} catch (Exception e) {
			logger.error("Errore nell'elaborazione del grafico", e);
			throw new ChartBuilderException(VALIDATION_GENERIC_ERROR, e);
		}
	}

	private double convert(Differential d) {
		// Reads energyGraph on every call, so the series and the mean line share the unit of the
		// current generation.
		return energyGraph ? DifferentialConverter.toEnergyWh(d) : DifferentialConverter.toPowerkW(d);
	}

	private void updateSeries() throws SQLException {
		EnergyDifferentialCalculator calculator = EnergyDifferentialCalculator.getInstance();
		// Points are placed in ZK's current time zone.
		TimeZone tz = TimeZones.getCurrent();

		// Both caches are emptied first, so variables removed since the last call leave no series
		// and no last cycle behind.
		datasets.clear();
		lastDifferentials.clear();
		for (Entry<String, SnapshotVariable> e : variables.entrySet()) {
			List<Differential> edd = calculator.getEnergyDifferential(EnergyDifferentialCalculator.SHORT_PERIOD, e.getValue(),
					startDate, endDate);
			TimeSeries timeSeries = new TimeSeries(e.getKey());
			for (Differential d : edd) {
				// Ogni ciclo e' rappresentato alla sua fine
				RegularTimePeriod period = RegularTimePeriod.createInstance(Millisecond.class, d.getD2(), tz);
				// With addOrUpdate, two cycles ending in the same millisecond collapse into one
				// point, and the later one wins.
				timeSeries.addOrUpdate(period, convert(d));
			}
			TimeSeriesCollection collection = new TimeSeriesCollection();
			collection.addSeries(timeSeries);
			// Each variable gets its own collection so that createChart can give it its own
			// renderer and color.
			datasets.put(e.getKey(), collection);
			// The last list element is kept as the last cycle. An empty list stores nothing, so
			// getLastEnergyDifferential returns -1.
			if (!edd.isEmpty()) {
				lastDifferentials.put(e.getValue(), edd.get(edd.size() - 1));
			}
		}

		// Media per ciclo sul periodo statistico
		mean = 0;
		// mean stays in the raw units of the differentials for getMean, while convertedMean is in
		// the chart's unit and feeds the level line.
		double convertedMean = 0;
		// All three settings are needed; if any is missing, both means stay 0.
		if (statVariable != null && startStatDate != null && endStatDate != null) {
			List<Differential> stat = calculator.getEnergyDifferential(EnergyDifferentialCalculator.STAT_PERIOD, statVariable,
					startStatDate, endStatDate);
			if (!stat.isEmpty()) {
				double total = 0;
				double convertedTotal = 0;
				for (Differential d : stat) {
					total += d.getValue();
					convertedTotal += convert(d);
				}
				// Example: three cycles with values 2, 4 and 6 give a mean of 4. An empty list
				// leaves both means at 0 instead of dividing by zero.
				mean = total / stat.size();
				convertedMean = convertedTotal / stat.size();
			}
		}
		// The label falls back to "Media" when the key is missing.
		meanSerie = new LevelLineSerie(Labels.getLabel("mhome.mean", "Media"));
		meanSerie.setStartDate(startDate);
		meanSerie.setEndDate(endDate);
		// Without statistics data the line sits at 0.
		meanSerie.setValue(convertedMean);
		meanSerie.setColor(COLOR_MEAN);
	}

	private JFreeChart createChart() {
		// No title and no initial dataset; the three flags turn the legend on and tooltips and
		// URLs off.
		JFreeChart jfreechart = ChartFactory.createTimeSeriesChart(null, Labels.getLabel("chart.graph.xAxisLabel"),
				energyGraph ? "Wh" : "kW", null, true, false, false);
		jfreechart.setBackgroundImageAlpha(0.7F);
		// An alpha of 150 out of 255 makes the white background partly transparent.
		jfreechart.setBackgroundPaint(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150));
		jfreechart.setBorderVisible(false);

		XYPlot xyPlot = (XYPlot) jfreechart.getPlot();
		xyPlot.setBackgroundPaint(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150));
		xyPlot.setDomainGridlinePaint(Color.lightGray);
		xyPlot.setRangeGridlinePaint(Color.lightGray);

		int index = 0;
		// Index i gets both dataset i and renderer i. Colors cycle, so the fifth variable reuses
		// the first color (4 % 4 = 0).
		for (XYDataset dataset : datasets.values()) {
			XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
			Color color = COLORS[index % COLORS.length];
			renderer.setSeriesPaint(0, color);
			renderer.setSeriesStroke(0, LINE_STROKE);
			xyPlot.setDataset(index, dataset);
			xyPlot.setRenderer(index, renderer);
			index++;
		}
		// The mean line takes the next free index, after all the variable series.
		if (statVariable != null) {
			meanSerie.setSerieIndex(index);
			xyPlot.setDataset(index, meanSerie.getDataset());
			xyPlot.setRenderer(index, meanSerie.createRenderer());
		}

		ValueAxis domainAxis = xyPlot.getDomainAxis();
		if (domainAxis instanceof DateAxis) {
			DateAxis xAxis = (DateAxis) domainAxis;
			// The axis is pinned to the requested period even when no cycle ends near its edges.
			xAxis.setMinimumDate(startDate);
			xAxis.setMaximumDate(endDate);
			xAxis.setLabelFont(AXIS_LABEL_FONT);
			xAxis.setTickLabelFont(AXIS_TICK_FONT);
		}

		// Asse Y dal minimo (o da 0) al massimo dei valori, con un margine
		List<XYDataset> all = new ArrayList<XYDataset>(datasets.values());
		// The mean line is included so the axis range always covers it.
		if (statVariable != null) {
			all.add(meanSerie.getDataset());
		}
		SerieAnalysis analysis = SerieAnalyzer.analyze(all);
		double min = 0;
		double max = 1;
		// With no points the range stays at 0 to 1. Otherwise the minimum is clamped to at most 0,
		// so values from 5 to 20 give 0 to 20. If every value is -3, max is not above -3, so it
		// becomes -2.
		if (analysis.getCount() > 0) {
			min = Math.min(0, analysis.getMin());
			max = analysis.getMax() > min ? analysis.getMax() : min + 1;
		}
		NumberAxis yAxis = (NumberAxis) xyPlot.getRangeAxis();
		// Margins are fractions of the range: 2% below and 5% above.
		yAxis.setLowerMargin(0.02);
		yAxis.setUpperMargin(0.05);
		yAxis.setRangeWithMargins(min, max);
		yAxis.setLabelFont(AXIS_LABEL_FONT);
		yAxis.setTickLabelFont(AXIS_TICK_FONT);

		return jfreechart;
	}
}
