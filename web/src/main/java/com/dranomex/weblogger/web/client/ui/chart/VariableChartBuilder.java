/*
 * Collects variables by global id, fetches their logged data for a date window and renders them as
 * a time-series chart image. Callers set width, height, start and end dates, add variables and
 * optionally per-unit axis bounds, then call toBufferedImage, which validates, reloads every
 * series' dataset and builds the chart. Each series gets its own dataset index and Y axis. Series
 * that share an engineering unit share computed bounds, and only the first axis per unit is shown,
 * with successive units alternating left and right. Colours come from a fixed pool and are
 * released when a variable is removed.
 */
package com.dranomex.weblogger.web.client.ui.chart;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.Ordering;
import com.dranomex.weblogger.model.entity.LogData;
import com.dranomex.weblogger.web.client.util.PoolPicker;
import com.dranomex.weblogger.web.client.virtualvars.VirtualVariableUtils;
import com.dranomex.weblogger.xml.LogDataHelper;
import com.dranomex.weblogger.xml.VariableUtil;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.dranomex.weblogger.xml.xvvar.XvvarService;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.Layer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.TimeZones;
import org.zkoss.util.resource.Labels;

/**
 * Costruisce un grafico a partire da un insieme di VariableChartSerie.
 */
public class VariableChartBuilder {
	public final static String VALIDATION_OK = "";
	public final static String VALIDATION_GENERIC_ERROR = Labels.getLabel("devices.chart.errMsg.generic");
	public final static String VALIDATION_DATE_ERROR = Labels.getLabel("devices.chart.errMsg.date");
	/**
	 * Fourteen line colours shared by all builders; each instance draws from them through its own
	 * colorPicker.
	 */
	private static final Color[] COLORS = {
		new Color(0xC0, 0x00, 0x00),
		new Color(0x00, 0x00, 0xC0),
		new Color(0x00, 0xC0, 0x00),
		new Color(0x00, 0xC0, 0xC0),
		new Color(0xC0, 0x00, 0xC0),
		new Color(0xC0, 0x60, 0x00),
		new Color(0xAF, 0x70, 0x43),
		new Color(0x60, 0x60, 0xE0),
		new Color(0x00, 0x80, 0x80),
		new Color(0xE0, 0x60, 0xA0),
		new Color(0x60, 0x00, 0x00),
		new Color(0x00, 0x60, 0x00),
		new Color(0xA0, 0x28, 0xE0),
		new Color(0x60, 0x00, 0xA0)
	};
	/**
	 * Owned by the instance, so colours taken by one chart do not affect another.
	 */
	private final PoolPicker<Color> colorPicker = new PoolPicker<Color>(VariableChartBuilder.COLORS);

	private static final float QUALITY_MARKER_ALPHA = 0.1F;
	private static final Font AXIS_LABEL_FONT = new Font("SansSerif", Font.BOLD, 13);
	private static final Font AXIS_TICK_FONT = new Font("SansSerif", Font.BOLD, 11);
	private static final Stroke LINE_STROKE = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	private static final Logger logger = LoggerFactory.getLogger(VariableChartBuilder.class);

	/**
	 * Keyed by global id. Because it is a HashMap, dataset indexes and axis sides follow hash
	 * order, not insertion order.
	 */
	private final Map<String, VariableChartSerie> series = new HashMap<>();

	/**
	 * Resolved from the registry when the builder is constructed.
	 */
	private final XvarService xvarService = WebLoggerRegistry.get(XvarService.class);

	private int width;
	private int height;
	private Date startDate;
	private Date endDate;
	/**
	 * User axis bounds keyed by engineering unit; addYAxes reads them to override the computed
	 * bounds.
	 */
	private final Map<String, AxisInfo> axisInfos = new HashMap<String, AxisInfo>();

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

	/**
	 * Imposta l'asse per l'unita' di misura specificata.
	 * Se axisInfo is null, l'asse viene rimosso.
	 * @param engUnit unita' di misura
	 * @param axisInfo AxisInfo
	 */
	public void setAxisInfo(String engUnit, AxisInfo axisInfo) {
		// Passing null removes the override, so the unit falls back to the computed range.
		if(axisInfo != null) {
			axisInfos.put(engUnit, axisInfo);
		} else {
			axisInfos.remove(engUnit);
		}
	}

	public AxisInfo getAxisInfo(String engUnit) {
		return axisInfos.get(engUnit);
	}

	/**
	 * Aggiunge la variabile specificata.
	 * @param globalId
	 */
	public void addVariable(String globalId) {
		// Duplicates are ignored, so the existing series keeps its colour and no second colour is
		// taken from the pool.
		if(series.containsKey(globalId)) return;
		VariableChartSerie serie = new VariableChartSerie(globalId);
		serie.setColor(colorPicker.pick());
		series.put(globalId, serie);
	}

	public void removeVariable(String globalId) {
		// An unknown id does nothing; otherwise the colour is released back to the pool before the
		// series is dropped.
		VariableChartSerie serie = series.get(globalId);
		if(serie == null) return;
		colorPicker.release(serie.getColor());
		series.remove(globalId);
	}

	public Set<String> getVariables() {
		// Returns the map's live key view, so later add or remove calls show through it.
		return series.keySet();
	}

	@SuppressWarnings("null")
	private void validate() throws VariableChartBuilderException {
		// Every check runs so each problem gets logged, and the last failing check decides the
		// message. A date-order error arises only when both dates are set.
		String userMsg = "";

		if(width <= 0) {
			logger.error("Larghezza grafico non valida: {}", width);
			userMsg = VALIDATION_GENERIC_ERROR;
		}
		if(height <= 0) {
			logger.error("Altezza grafico non valida: {}", height);
			userMsg = VALIDATION_GENERIC_ERROR;
		}
		if(startDate == null) {
			logger.error("Data iniziale del grafico non specificata");
			userMsg = VALIDATION_GENERIC_ERROR;
		}
		if(endDate == null) {
			logger.error("Data finale del grafico non specificata");
			userMsg = VALIDATION_GENERIC_ERROR;
		} else if(startDate != null && endDate.compareTo(startDate) <= 0) {
			logger.error("La data finale del grafico deve essere posteriore a quella iniziale: start={}, end={}", startDate, endDate);
			userMsg = VALIDATION_DATE_ERROR;
		}
		if(!userMsg.equals("")) {
			//Se ci sono errori stoppa la generazione del grafico
			throw new VariableChartBuilderException(userMsg);
		}
	}

	public BufferedImage toBufferedImage() throws VariableChartBuilderException {
		logger.debug("Generazione grafico");

		logger.debug("Creazione grafico per {} variabili, data iniziale {}, data finale {}, width {}, height {}",
				series.size(), startDate, endDate, width, height);
		// Called outside the try so its exception reaches the caller unwrapped. Any other failure
		// below is logged and rethrown with the generic message.
		validate();
		try {
			// Must run before createChart, which reads each series' dataset.
			updateSeries();
			JFreeChart chart = createChart();
			return chart.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB, null);
		} catch (Exception e) {
			logger.error("Errore nell'elaborazione del grafico", e);
			throw new VariableChartBuilderException(VALIDATION_GENERIC_ERROR, e);
		}
	}

	/**
	 * Aggiorna i dati di tutte le serie.
	 */
	private void updateSeries() throws SQLException {
		logger.debug("Aggiornamento dataset per {} serie", series.size());
		// Passes a third of the pixel width as the point count for each variable; for example, a
		// width of 900 passes 300.
		int pixelsToRender = width / 3;
		for(VariableChartSerie serie : series.values()) {
			String globalId = serie.getGlobalId();
			List<LogData> datas = LogDataHelper.getData(globalId, startDate, endDate, false, Ordering.ASC, pixelsToRender);
			// Removes entries that are equal by LogData.equals, keeping the ascending order from
			// the query.
			datas = datas.stream().distinct().collect(Collectors.toList());
			serie.setDataset(createXYDataset(getDatasetName(globalId), datas));
			serie.setQualityIntervals(getQualityIntervals(datas));
		}
	}


	private List<Long> getQualityIntervals(List<LogData> datas) {
		List<Long> times = new ArrayList<Long>();

		return times;
	}

	/**
	 * Costruisce il prefisso per il nome della serie (= nome dataset).
	 * @param globalId  l'id della variabile della quale si vuole costruire il nome del dataset
	 * @return nome del dataset da assegnare alla serie.
	 */
	private String getDatasetName(String globalId) {
		// Virtual variables get no device or block part and take their unit and label from the
		// virtual-variable service and VirtualVariableUtils.
		boolean isDeviceVariable = VariableUtil.isDeviceVariable(globalId);
		String deviceName = isDeviceVariable ? xvarService.getXcfgDevice(globalId).getDescription() : "";
		String blockName = isDeviceVariable ? xvarService.getVariableBlockName(globalId) : "";
		String engUnit = isDeviceVariable ? xvarService.getVariableEngUnit(globalId) :
			WebLoggerRegistry.get(XvvarService.class).getVirtualVar(globalId).getEngUnit();
		String description =
				isDeviceVariable ? xvarService.getItem(globalId).getXvarElement().getDescription().trim() : VirtualVariableUtils.getLabel(globalId);

		// Builds "device - block - description [unit]", dropping blank parts. For example, device
		// "Boiler", an empty block, description "Temp (C)" and unit "C" give "Boiler - Temp (C)",
		// because the description already ends with the unit.
		StringBuilder legend = new StringBuilder();
		if(!StringUtils.isBlank(deviceName)) {
			legend.append(deviceName.trim()).append(" - ");
		}
		if(!StringUtils.isBlank(blockName)) {
			legend.append(blockName.trim()).append(" - ");
		}
		legend.append(description);
		if(!StringUtils.isBlank(engUnit) &&
			!description.trim().endsWith("(" + engUnit + ")") && !description.trim().endsWith("[" + engUnit + "]")) {
			legend.append(" [").append(engUnit).append("]");
		}
		return legend.toString();

	}

    /**
     * Wraps one TimeSeries in its own collection, so each variable is series 0 of the dataset at
     * its own plot index.
     */
    private XYDataset createXYDataset(String description, List<LogData> datas) {
    	logger.debug("Creazione XYDataset per {}", description);
    	TimeZone tz = TimeZones.getCurrent();
	    TimeSeries timeSeries = new TimeSeries(description);
		for (LogData data : datas) {
		    // Timestamps become millisecond periods in the current ZK time zone. TimeSeries.add
		    // throws SeriesException if two rows fall in the same millisecond, and toBufferedImage
		    // wraps that as a generic error.
		    RegularTimePeriod period = RegularTimePeriod.createInstance(Millisecond.class, data.getLogTimestamp(), tz);
		    Object objValue = data.getValue();
		    // Values that are neither Number nor Boolean are plotted as 0, and booleans plot as 1
		    // or 0.
		    double value = 0d;
		    if(objValue instanceof Number) {
		    	value = ((Number)data.getValue()).doubleValue();
		    } else if(objValue instanceof Boolean) {
		    	value = ((Boolean)objValue) ? 1d : 0d;
		    }
		    timeSeries.add(period, value);
		}

		TimeSeriesCollection timeseriescollection = new TimeSeriesCollection();
		timeseriescollection.addSeries(timeSeries);
		return timeseriescollection;
	}

	private JFreeChart createChart() {
		logger.debug("Generazione grafico");
		// Title and Y label are left null; legend and tooltips are enabled and URLs are not.
		JFreeChart jfreechart = ChartFactory.createTimeSeriesChart(
				null, Labels.getLabel("chart.graph.xAxisLabel"), null, null, true, true, false);
		jfreechart.setBackgroundImageAlpha(0.7F);
		jfreechart.setBackgroundPaint(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150));

		XYPlot xyPlot = (XYPlot) jfreechart.getPlot();

		//serie
		int serieIndex = 0;
		for(Entry<String, VariableChartSerie> e : series.entrySet()) {
			VariableChartSerie serie = e.getValue();
			//setta il dataset e l'indice della serie
			serie.setSerieIndex(serieIndex);
			xyPlot.setDataset(serieIndex, serie.getDataset());
			serieIndex++;
		}
		//xAsis
		setXAxisRange(xyPlot);
		addYAxes(xyPlot);

		// Unset axis slots return null, hence the check; the shared fonts are applied to every Y
		// axis created above.
		for (int i = 0; i < xyPlot.getRangeAxisCount(); i++) {
			ValueAxis serieAxis = xyPlot.getRangeAxis(i);
			if(serieAxis == null) continue;
			serieAxis.setTickLabelFont(AXIS_TICK_FONT);
			serieAxis.setLabelFont(AXIS_LABEL_FONT);
		}
		customizePlot(xyPlot);


		return jfreechart;
	}

	/**
	 * Evidenzia sullo sfondo del grafico, con il colore della serie,
	 * gli intervalli di tempo a qualita' falsa.
	 * @param xyPlot
	 */
	private void markQualityFalse(XYPlot xyPlot) {
		for(VariableChartSerie serie : series.values()) {

			Color serieColor = serie.getColor();

			for(int i = 0; i < serie.getQualityIntervals().size(); i += 2) {
				long t1 = serie.getQualityIntervals().get(i);
				long t2 = serie.getQualityIntervals().get(i + 1);

				//Disegna una marker oscurato nel grafico
				Marker m = new IntervalMarker(t1, t2,
        				serieColor, new BasicStroke(2), null, null, QUALITY_MARKER_ALPHA);
        		xyPlot.addDomainMarker(m, Layer.BACKGROUND);
			}
		}
	}
	/**
	 * Setta l'asse dell'ascissa (tempo).
	 * @param plot  la parte del grafico che rappresenta il tempo
	 */
	private void setXAxisRange(XYPlot plot) {
		ValueAxis domainAxis = plot.getDomainAxis();
		// Only a DateAxis takes dates; createTimeSeriesChart supplies one.
		if(!(domainAxis instanceof DateAxis)) return;

		DateAxis xAxis = (DateAxis) domainAxis;
		xAxis.setMinimumDate(getStartDate());
		xAxis.setMaximumDate(getEndDate());
		double margin = 0.01;
		xAxis.setUpperMargin(margin);
		xAxis.setLowerMargin(margin);

		// Widens the axis by 1% of the window on each side; for example, a 100-hour window gains
		// about one hour before the start and one after the end.
		xAxis.setRangeWithMargins(xAxis.getLowerBound(), xAxis.getUpperBound());

		xAxis.setLabelFont(AXIS_LABEL_FONT);
		xAxis.setTickLabelFont(AXIS_TICK_FONT);
	}

    /**
     * Aggiunge un asse Y per ogni variabile della lista, descrivendo il range corretto.
     * @param xyPlot
     */
	private void addYAxes(XYPlot xyPlot) {
        logger.debug("Creazione assi");
        // Per-unit bounds, already rounded and adjusted, shared by all series of that unit.
        Map<String, SerieAnalysis> analyses = analyzeSeries();

		Set<String> assignedEngUnitAxis = new HashSet<>();
		for(Entry<String, VariableChartSerie> e : series.entrySet()) {
			String globalId = e.getKey();
			VariableChartSerie serie = e.getValue();

			String engUnit = VariableUtil.getEngUnit(globalId);
			// Only the first series seen for a unit shows its axis. Later series of that unit get
			// an equally scaled but hidden axis.
			boolean isNewEngUnit = !assignedEngUnitAxis.contains(engUnit);

			int serieIndex = serie.getSerieIndex();
			int axisIndex = serieIndex;
			// The keys match because findMinMax groups by the same VariableUtil.getEngUnit call.
			double min = analyses.get(engUnit).getMin();
			double max = analyses.get(engUnit).getMax();
			// A user AxisInfo overrides either bound. If the result is inverted, max is set one
			// unit above min.
			if(axisInfos.containsKey(engUnit)){
				if(axisInfos.get(engUnit).getMin()!=null){
					min = axisInfos.get(engUnit).getMin();
				}
				if(axisInfos.get(engUnit).getMax()!=null){
					max = axisInfos.get(engUnit).getMax();
				}
				if(min>max){//se min e max sono definiti consistentemente non c'e' problema
					logger.warn("Minimo e massimo dell'asse {} non validi: min={}, max={}", engUnit, min, max);
					max=min+1.0d;
				}
			}
			NumberAxis yAxis = createSingleYAxis(globalId, engUnit, min, max);
			yAxis.setVisible(isNewEngUnit);
			xyPlot.setRangeAxis(axisIndex, yAxis);

			// The side depends on how many units already had an axis before this one is added: the
			// first unit goes left, the second right, the third left, and so on.
			boolean left = assignedEngUnitAxis.size() % 2 == 0;
			AxisLocation axisLocation = left ? AxisLocation.TOP_OR_LEFT : AxisLocation.BOTTOM_OR_RIGHT;
			xyPlot.setRangeAxisLocation(axisIndex, axisLocation);
			// Ties the dataset to the axis with the same index.
			xyPlot.mapDatasetToRangeAxis(serieIndex, axisIndex);

			if(isNewEngUnit) assignedEngUnitAxis.add(engUnit);
		}
	}

	private NumberAxis createSingleYAxis(String globalId, String engUnit, Double min, Double max) {
		logger.debug("Creazione asse per il globalId={}, u.m.='{}', min={}, max={}", globalId, engUnit, min, max);
        // The unit becomes the axis label, and integer tick units force whole-number ticks.
        NumberAxis yAxis = new NumberAxis(engUnit);
        double margin = 0.01;
        yAxis.setLowerMargin(margin);
        yAxis.setUpperMargin(margin);
        // Adds 1% of the span outside min and max; for example, 0 to 100 becomes about -1 to 101.
        yAxis.setRangeWithMargins(min, max);
        yAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

		return yAxis;
	}

	private void customizePlot(XYPlot xyPlot) {
		xyPlot.setBackgroundPaint(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150));
		xyPlot.setBackgroundAlpha(0.7F);
		xyPlot.setForegroundAlpha(0.7F);
		xyPlot.setDomainGridlinePaint(Color.lightGray);
		xyPlot.setRangeGridlinePaint(Color.lightGray);
		for(VariableChartSerie serie : series.values()) {
			//Rende le singole linee di colore diverso
			StandardXYItemRenderer renderer = new StandardXYItemRenderer();
			renderer.setSeriesPaint(0, serie.getColor());
			renderer.setSeriesStroke(0, LINE_STROKE);
			renderer.setDrawSeriesLineAsPath(true);

			xyPlot.setRenderer(serie.getSerieIndex(), renderer);
		}
	}

	/**
	 * Raggruppa le serie per eng unit.
	 */
	private Multimap<String, VariableChartSerie> groupSeriesByEngUnit() {
		// A HashMultimap holds each series at most once per unit.
		HashMultimap<String, VariableChartSerie> multimap = HashMultimap.create();
		for(Entry<String, VariableChartSerie> e : series.entrySet()) {
			String globalId = e.getKey();
			VariableChartSerie serie = e.getValue();
			String engUnit = VariableUtil.getEngUnit(globalId);
			multimap.put(engUnit, serie);
		}

		return multimap;
	}

	/**
	 * Identifica i valori di minimo e massimo relativi alle serie.
	 */
	private Map<String, SerieAnalysis> findMinMax() {
		logger.debug("Ricerca valori min e max delle serie");
		Map<String, SerieAnalysis> analyses = new HashMap<>();

		Multimap<String, VariableChartSerie> engUnit2Series = groupSeriesByEngUnit();
		for(String engUnit : engUnit2Series.keySet()) {
			// Uses the combined analysis, so all series of one unit share one min and max.
			SerieAnalysis analysis = SerieAnalyzer.analyze(engUnit2Series.get(engUnit));
			analyses.put(engUnit, analysis);
			logger.debug("engUnit = {}, valori = {}, minimo = {}, massimo = {}", engUnit,
					analysis.getCount(), analysis.getMin(), analysis.getMax());
		}
		return analyses;
	}

	/**
	 * Aggiusta i valori di minimo e massimo relativi alle serie.
	 * @param analyses
	 */
	private void adjustAnalyses(Map<String, SerieAnalysis> analyses) {
		logger.debug("Aggiustamento valori min e max delle serie");
		for(String engUnit : analyses.keySet()) {
			SerieAnalysis analysis = analyses.get(engUnit);
			// Units with no finite values start from 0 and 0 instead of the sentinel bounds, which
			// ends up as an axis from 0 to 1.
			Double min = 0.0d;
			Double max = 0.0d;

			int count = analysis.getCount();

			if(count > 0) {
				min = analysis.getMin();
				max = analysis.getMax();
			}

			// Rounds outward to whole numbers; for example, 12.3 to 47.8 becomes 12 to 48.
			max = Math.ceil(max);
			min = Math.floor(min);

			// A flat range is widened by one unit away from zero: 5 and 5 give 5 to 6, while -3
			// and -3 give -4 to -3.
			if(max.equals(min)) {
				if(max >= 0.0d) {
					max = max + 1.0d;
				}else {
					min = min - 1.0d;
				}
			}

			final double ratio = 0.15;

			// A positive range wider than 15% of max is anchored at zero. For 12 to 48, (48-12)/48
			// = 0.75, so min becomes 0; for 95 to 99 the ratio is about 0.04, so min stays.
			if(min > 0.0d && (max - min) / max > ratio) {
				min = -0.0d;
			}

			// The mirror case for all-negative ranges: for -50 to -10, 40/50 = 0.8, so max becomes
			// 0.
			if(max < 0.0d && (max - min) / -min > ratio) {
				max = 0.0d;
			}

			SerieAnalysis adjustedAnalysis = new SerieAnalysis(count, min, max);
			analyses.put(engUnit, adjustedAnalysis);
			logger.debug("engUnit = {}, valori = {}, minimo aggiustato = {}, massimo aggiustato = {}", engUnit,
					count, adjustedAnalysis.getMin(), adjustedAnalysis.getMax());
		}
	}

	/**
	 * Computes the raw bounds first, then adjusts them, replacing each entry in the same map.
	 */
	private Map<String, SerieAnalysis> analyzeSeries() {
		logger.debug("Calcolo valori min e max delle serie");
		Map<String, SerieAnalysis> analyses = findMinMax();
		adjustAnalyses(analyses);
		return analyses;
	}

}
