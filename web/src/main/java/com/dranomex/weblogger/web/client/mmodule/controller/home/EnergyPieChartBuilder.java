/*
 * Renders a two-slice pie image that compares operating and idle energy over a date range. Callers
 * first set the size, the start and end dates, the period key and both series through the setters,
 * and then call toBufferedImage. That method validates the settings and fills each series value by
 * summing the energy differentials of its variables through the shared
 * EnergyDifferentialCalculator singleton. It then draws the chart with JFreeChart. The same
 * full-label string keys both a slice's value in the dataset and its color in the plot. The
 * builder keeps mutable state between the setter calls and rendering.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.mmodule.controller.base.Differential;
import com.dranomex.weblogger.web.client.mmodule.controller.base.OperatingEnergyPieChartSerie;
import com.dranomex.weblogger.web.client.mmodule.controller.base.SnapshotVariable;
import com.dranomex.weblogger.xml.xvar.XvarService;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

/**
 * Classe che permette la generazione del grafico di tipo torta dell'energia (operativa e idle).
 */
public class EnergyPieChartBuilder {

	/**
	 * Marker meaning that no check failed; validate compares its message against it before
	 * deciding to throw.
	 */
	public static final String VALIDATION_OK = "";
	/**
	 * Resolved once through ZK Labels when the class loads; used for a bad size, a missing date
	 * and any failure while rendering.
	 */
	public static final String VALIDATION_GENERIC_ERROR = Labels.getLabel("devices.chart.errMsg.generic");

	/**
	 * Chosen only when both dates are set and the end date is not after the start date.
	 */
	public static final String VALIDATION_DATE_ERROR = Labels.getLabel("devices.chart.errMsg.date");

	/**
	 * Fill for the operating slice; it is set on the series in setOpSerie and mapped to its
	 * section in customizePlot.
	 */
	private static final Color COLOR_OP = new Color(22, 115, 113);

	/**
	 * Fill for the idle slice, applied the same way through setIdleSerie.
	 */
	private static final Color COLOR_IDLE = new Color(83, 209, 207);

	/**
	 * Drop-shadow color that customizePlot applies under the slices.
	 */
	private static final Color COLOR_SHADOW = new Color(27, 65, 73);

	private static final Logger logger = LoggerFactory.getLogger(EnergyPieChartBuilder.class);

	/**
	 * Fixed slots in the two-element series array: the operating series always goes to slot 0 and
	 * the idle series to slot 1.
	 */
	private final int SERIE_OP_INDEX = 0;
	private final int SERIE_IDLE_INDEX = 1;

	/**
	 * Every loop over this array dereferences each entry, so both setters must be called before
	 * toBufferedImage; otherwise the null entry fails inside the try and comes out as a generic
	 * ChartBuilderException.
	 */
	private final OperatingEnergyPieChartSerie[] series;
	private final XvarService xvarService;

	/**
	 * Read by validate and toBufferedImage: width and height must be positive, and both dates must
	 * be non-null with the end strictly after the start.
	 */
	private int width;
	private int height;
	private Date startDate;
	private Date endDate;
	/**
	 * Forwarded to the calculator, where it joins the variable in the cache key; it is not
	 * validated, and a null period still forms a usable key because CacheId handles null.
	 */
	private String period;

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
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
	 * Both series slots start as null until their setters fill them.
	 */
	public EnergyPieChartBuilder() {
		series = new OperatingEnergyPieChartSerie[2];
		xvarService = WebLoggerRegistry.get(XvarService.class);
	}

	/**
	 * Builds a fresh series by copying the given variables into it, then replaces whatever the
	 * operating slot held before.
	 */
	public void setOpSerie(String label, List<SnapshotVariable> variables) {
		OperatingEnergyPieChartSerie serie = new OperatingEnergyPieChartSerie(label);
		serie.getVariables().addAll(variables);
		serie.setColor(COLOR_OP);
		series[SERIE_OP_INDEX] = serie;
	}

	public void setIdleSerie(String label, List<SnapshotVariable> variables) {
		OperatingEnergyPieChartSerie serie = new OperatingEnergyPieChartSerie(label);
		serie.getVariables().addAll(variables);
		serie.setColor(COLOR_IDLE);
		series[SERIE_IDLE_INDEX] = serie;
	}

	public void removeAllSeries() {
	}

	/**
	 * Effettua i vari controlli che garantiscono il buon andamento della generazione del grafico, in particolare verifica che siano state impostate
	 * le date iniziale e finale, e che la seconda sia posteriore alla prima.<br>
	 * I messaggi di errore sono impostati in due costanti { @code VALIDATION_DATE_ERROR} e { @code VALIDATION_GENERIC_ERROR}
	 * 
	 * @throws ChartBuilderException Se non sono soddisfatte le condizioni elencate
	 */
	private void validate() throws ChartBuilderException {

		// Every check runs, so each problem is logged, but only the last failing check's message
		// survives. For example, width 0 with the end before the start throws the date message,
		// while width 0 alone throws the generic one.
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
	 * 
	 * Permette la generazione del grafico
	 * 
	 * @return l'immagine generata in {@code BufferedImage}
	 * @throws ChartBuilderException Se non sono soddisfatte le condizioni elencate
	 */
	public BufferedImage toBufferedImage() throws ChartBuilderException {
		logger.debug("Generazione grafico");

		// series.length here is always 2, the number of slots.
		logger.debug("Creazione grafico per {} variabili, data iniziale {}, data finale {}, width {}, height {}", new Object[] { series.length, startDate, endDate, width, height });

		// Runs outside the try, so its exception propagates with its own message and no query is
		// made.
		validate();

		try {
			updateSeries();
			JFreeChart chart = createChart();
			// ARGB keeps the alpha of the partly transparent backgrounds set in createChart and
			// customizePlot.
			return chart.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB, null);
		} catch (Exception e) {
			// Any failure while querying or drawing, SQLException included, becomes a generic
			// ChartBuilderException that keeps the original as its cause.
			logger.error("Errore nell'elaborazione del grafico", e);
			throw new ChartBuilderException(VALIDATION_GENERIC_ERROR, e);
		}
	}

	/**
	 * Ricalcola i valori delle serie, leggendo l'energia delle sue variabili nel periodo richiesto
	 */
	private void updateSeries() throws SQLException {
		logger.debug("Aggiornamento dataset per {} serie", series.length);

		// Each value restarts from zero and is overwritten, so repeated renders never accumulate;
		// a series with no variables gets 0.
		for (OperatingEnergyPieChartSerie serie : series) {
			double value = 0;
			for (SnapshotVariable v : serie.getVariables()) {
				// Each variable is queried separately with the builder's shared period and dates,
				// so each one has its own cache entry.
				double partial = calcValue(period, v, startDate, endDate);
				value += partial;
			}
			serie.setValue(value);
		}
	}

	/**
	 * Sums the differentials the calculator returns; for example, cycles of 1.5 and 2.0 give 3.5.
	 * The calculator returns its cached list only when this variable and period were last queried
	 * with exactly these dates; otherwise it reads the database.
	 */
	private double calcValue(String period, SnapshotVariable variable, Date startDate, Date endDate) throws SQLException {

		logger.debug("Calcolo valore");

		// Calcolo l'energia tramite il servizio
		List<Differential> edd = EnergyDifferentialCalculator.getInstance().getEnergyDifferential(period, variable, startDate, endDate);

		// sommo!
		double total = 0;
		for (Differential ed : edd) {
			total += ed.getValue();
		}
		return total;
	}

	private JFreeChart createChart() {

		logger.debug("Generazione grafico");

		DefaultPieDataset dataset = new DefaultPieDataset();

		// The total must be known before any label is built, because getFullLabel receives it.
		double total = 0.0;
		for (OperatingEnergyPieChartSerie serie : series) {
			total += serie.getValue();
		}

		for (OperatingEnergyPieChartSerie serie : series) {
			String label = serie.getFullLabel(total);
			// The label text is the dataset key, so two series that produce the same label share
			// one slice, and the second value replaces the first.
			dataset.setValue(label, serie.getValue());
		}

		// The pie factory builds a PiePlot, which is later cast for customizePlot; the null title
		// leaves the image without a heading.
		JFreeChart jfreechart = ChartFactory.createPieChart(null, dataset);

		// Aspetto
		jfreechart.setBackgroundImageAlpha(0.7f);

		// Rendo lo sfondo semitrasparente
		Color white = Color.WHITE;
		// An alpha of 150 out of 255 makes the white background partly transparent.
		jfreechart.setBackgroundPaint(new Color(white.getRed(), white.getGreen(), white.getBlue(), 150));

		jfreechart.setBorderVisible(false);

		// Niente legenda
		jfreechart.getLegend().setVisible(false);

		// customize
		customizePlot((PiePlot) jfreechart.getPlot(), total);

		return jfreechart;
	}

	/**
	 * Sets a partly transparent white background and plain white labels drawn on the slices with
	 * no shadow, then colors each slice from its series.
	 */
	private void customizePlot(PiePlot plot, double total) {

		plot.setBackgroundPaint(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150));

		// Rimuovo l'ombra delle etichette
		plot.setLabelShadowPaint(null);

		// Etichette bianche
		plot.setLabelBackgroundPaint(Color.WHITE);

		// Normali
		plot.setSimpleLabels(true);

		// Colore dell'ombra
		plot.setShadowPaint(COLOR_SHADOW);

		// Setto gli stessi colori delle serie
		for (OperatingEnergyPieChartSerie serie : series) {
			// Rebuilds the label with the same total used in createChart, so the key matches an
			// existing section; a different string would color nothing.
			plot.setSectionPaint(serie.getFullLabel(total), serie.getColor());
		}
	}

}
