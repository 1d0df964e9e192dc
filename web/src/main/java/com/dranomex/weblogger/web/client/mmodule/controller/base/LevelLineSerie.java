/*
 * Builds a JFreeChart dataset and renderer for a flat line: one time series with two points at the
 * same value, placed at the start and end dates. getDataset builds the dataset on first call and
 * caches it. setStartDate, setEndDate and setValue drop the cache so the next call rebuilds it.
 * setName does not clear the cache, so a new name appears only after one of those setters runs.
 * The renderer is made fresh on each call and reads the current color.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.base;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.zkoss.util.TimeZones;

/**
 * Classe para representar una serie líneal con un nivel que se considera constante entre dos fechas dadas.
 *
 */
public class LevelLineSerie {

	/**
	 * One 2-pixel stroke with round caps and joins, shared by every instance.
	 */
	private static final Stroke LINE_STROKE = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);	// TODO: Parametrizar este stroke con los especificados en la UI

	private String name;
	private int serieIndex;
	private Date startDate;
	private Date endDate;
	private double value;

	private XYDataset dataset;
	private Color color;

	/**
	 * Only stored and returned here; neither the dataset nor the renderer reads it.
	 */
	private List<Long> qualityIntervals;

	public LevelLineSerie(String name) {
		this.name = name;
	}

	public XYDataset getDataset() {
		if (dataset == null)
			dataset = createDataset();
		return dataset;
	}

	private XYDataset createDataset() {
		// A null date falls back to the current time. If both points land on the same millisecond,
		// JFreeChart's TimeSeries.add rejects the second as a duplicate period.
		Date startDate = this.startDate == null ? new Date() : this.startDate;
		Date endDate = this.endDate == null ? new Date() : this.endDate;

		final TimeSeries timeSeries = new TimeSeries(name);

		// ZK's current time zone decides how each Date maps to a Millisecond period.
		final TimeZone tz = TimeZones.getCurrent();
		// DEVELOPER NOTE: Millisecond es el periodo más preciso que puede ofrecer la librería JFreeChart para representar punto en series de tiempo

		final RegularTimePeriod startPeriod = RegularTimePeriod.createInstance(Millisecond.class, startDate, tz);
		final RegularTimePeriod endPeriod = RegularTimePeriod.createInstance(Millisecond.class, endDate, tz);

		timeSeries.add(startPeriod, value);
		timeSeries.add(endPeriod, value);
		final TimeSeriesCollection collection = new TimeSeriesCollection();
		collection.addSeries(timeSeries);
		return collection;
	}

	public XYLineAndShapeRenderer createRenderer() {
		XYLineAndShapeRenderer lineRenderer = new XYLineAndShapeRenderer();
		lineRenderer.setBaseShapesVisible(false);

		// Stroke and paint are set for series 0, the only series the dataset holds; the base paint
		// covers any other index.
		lineRenderer.setSeriesStroke(0, LINE_STROKE);
		lineRenderer.setSeriesPaint(0, color);
		lineRenderer.setBasePaint(color);

		return lineRenderer;
	}

	public LevelLineSerie() {
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getSerieIndex() {
		return serieIndex;
	}

	public void setSerieIndex(int serieIndex) {
		this.serieIndex = serieIndex;
	}

	public List<Long> getQualityIntervals() {
		return qualityIntervals;
	}

	public void setQualityIntervals(List<Long> qualityIntervals) {
		this.qualityIntervals = qualityIntervals;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		// Clearing the cached dataset makes the next getDataset call rebuild it with the new date.
		this.dataset = null;
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.dataset = null;
		this.endDate = endDate;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.dataset = null;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
