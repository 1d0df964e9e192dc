package com.dranomex.weblogger.web.client.mmodule.controller.home_v2;

import com.dranomex.weblogger.web.client.mmodule.controller.base.Differential;
import com.dranomex.weblogger.web.client.mmodule.controller.base.OperatingTimePieChartSerie;
import com.dranomex.weblogger.web.client.mmodule.controller.base.SnapshotVariable;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.util.ArrayList;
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
 * Builds a two-slice pie chart of operating against idle time over the data provider's cached
 * window. Slice sizes are summed interval durations, not measured values.
 */
public class OperatingTimePieChartBuilder extends ChartBuilder {
	//Costanti
	public static final String VALIDATION_OK = "";
	/**
	 * Resolved once when the class loads, so the messages follow the label locale at that moment.
	 */
	public static final String VALIDATION_GENERIC_ERROR = Labels.getLabel("devices.chart.errMsg.generic");
	public static final String VALIDATION_DATE_ERROR = Labels.getLabel("devices.chart.errMsg.date");
	private static final Color COLOR_OP = new Color(236, 118, 0);
	private static final Color COLOR_IDLE = new Color(235, 218, 0);
	private static final Color COLOR_SHADOW = new Color(128, 64, 0);
	
	private static final Logger logger = LoggerFactory.getLogger(OperatingTimePieChartBuilder.class);
	private final List<OperatingTimePieChartSerie> series;
	private int width;
	private int height;
	private Date chartStartDate;
	private Date chartEndDate;
	private final OperatingDataProvider dataProvider;
	
	public OperatingTimePieChartBuilder(OperatingDataProvider dataProvider) {
		super();
		this.series = new ArrayList<OperatingTimePieChartSerie>();
		this.dataProvider = dataProvider;
		//Inizializza le serie
		populateSeries();
	}

	/**
	 * Popola i valori delle serie
	 */
	private void populateSeries() {
		//Tempo on operating 
		SnapshotVariable opVariable = dataProvider.getOperatingSnapshotVariable();
		String opLabel = Labels.getLabel("mhomev2.opTime");
		OperatingTimePieChartSerie opSerie = new OperatingTimePieChartSerie(opLabel);
		opSerie.getVariables().add(opVariable);
		opSerie.setColor(COLOR_OP);
		series.add(opSerie);
		
		//Tempo On idle
		SnapshotVariable idleVariable = dataProvider.getIdleSnapshotVariable();
		String idleLabel = Labels.getLabel("mhomev2.idleTime");
		OperatingTimePieChartSerie idleSerie = new OperatingTimePieChartSerie(idleLabel);
		idleSerie.getVariables().add(idleVariable);
		idleSerie.setColor(COLOR_IDLE);
		series.add(idleSerie);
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
	
	/**
	 * Esegue la validazione dei valori di input (width, height, date)
	 * @throws ChartBuilderException
	 */
	private void validate() throws ChartBuilderException {
		//Esegue la validazione dei parametri
		String userMsg = VALIDATION_OK;
		// Every check runs and logs before anything is thrown. The last failing check sets the
		// message, so a date-order error overrides a size error.
		if (width <=0) {
			logger.error("Larghezza grafico non valida: {}", width);
			userMsg = VALIDATION_GENERIC_ERROR;
		}
		if (height <=0) {
			logger.error("Altezza grafico non valida: {}", height);
			userMsg = VALIDATION_GENERIC_ERROR;
		}
		
		//La data iniziale e finale non possono essere nulle
		if (chartStartDate == null) {
			logger.error("Data iniziale del grafico non specificata");
			userMsg = VALIDATION_GENERIC_ERROR;
		}
		
		// The date-order check applies only when both dates exist. A missing date gives the
		// generic message.
		if (chartEndDate == null) {
			logger.error("Data finale del grafico non specificata");
			userMsg = VALIDATION_GENERIC_ERROR;
		} else if (chartStartDate!= null && chartEndDate.compareTo(chartStartDate) <= 0) {
			logger.error("La data finale del grafico deve essere posteriore a quella iniziale: start={}, end={}", chartStartDate, chartEndDate);
			userMsg = VALIDATION_DATE_ERROR;
		}
		// The empty string means no check failed.
		if (!userMsg.equals(VALIDATION_OK)) {
			throw new ChartBuilderException(userMsg);
		}
	}
	
	/**
	 * Esegue le seguenti operazioni:
	 * 1. Validazione dei dati in input
	 * 2. Esegue il calcolo delle serie
	 * 3. Produce il buffered image
	 */
	@Override
	public BufferedImage toBufferedImage() throws ChartBuilderException {
		logger.debug("Generazione grafico");
		//Aggiorna le date (utilizza le date usate per l'update).
		updateChartDates();
		
		// Dates come from the provider's cache on every call and are validated afterwards, so they
		// always match the cached differentials.
		logger.debug("Creazione grafico per {} variabili, data iniziale {}, data finale {}, width {}, height {}", 
						series.size(), this.chartStartDate, this.chartEndDate, width, height);
		//Esegue la validazione dei dati
		validate();
		
		// Errors from validation escape with their own message. Anything failing from here on,
		// including SQLException, becomes the generic error.
		try {
			//Inizializza i dati
			updateSeries();
			
			//Genera il grafico
			JFreeChart chart = createChart();
			// ARGB keeps the semi-transparent backgrounds in the output image.
			return chart.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB, null);
		} catch (Exception e) {
			logger.error("Errore nell'elaborazione del grafico", e);
			throw new ChartBuilderException(VALIDATION_GENERIC_ERROR, e);
		}
	}
	
	/**
	 * Aggiorna le date del grafico
	 */
	private void updateChartDates() {
		chartStartDate = dataProvider.getStartCacheDate(); 
		chartEndDate = dataProvider.getEndCacheDate();
	}
	
	/**
	 * Aggiorna i valori delle serie
	 * @throws SQLException 
	 */
	private void updateSeries() throws SQLException {
		logger.debug("Aggiornamento dataset per {} serie", series.size());
		// Values are replaced on each render, never accumulated. A series without variables gets
		// 0.
		for (OperatingTimePieChartSerie serie : series) {
			double value = 0;
			//Esegue un loop su tutte le variabili della serie
			for (SnapshotVariable v : serie.getVariables()) {
				double partial = calcValue(v);
				value += partial;
			}
			serie.setValue(value);
		}
	}
	
	/**
	 * Ritorna la somma delle durate (in ms) dei differenziali della variabile
	 * @throws SQLException 
	 */
	private double calcValue(SnapshotVariable variable) throws SQLException {
		logger.debug("Calcolo valore");
		//Ottiene tutti i differenziali
		List<Differential> edd = dataProvider.getDifferentials(variable);
		double total = 0;
		for (Differential ed : edd) {
			// Duration in milliseconds, computed in long before the cast. An interval from
			// 10:00:00 to 10:05:00 adds 300000.
			total += (double)( ed.getD2().getTime() - ed.getD1().getTime());
		}
		return total;
	}
	
	/**
	 * Produce il grafico finale
	 */
	private JFreeChart createChart() {
		logger.debug("Generazione grafico");
		DefaultPieDataset dataset = new DefaultPieDataset();
		// Calcola il totale del tempo
		double total = 0;
		// The total must be complete before labels are built, because getFullLabel depends on it.
		for (OperatingTimePieChartSerie serie : series) {
			total += serie.getValue();
		}
		for (OperatingTimePieChartSerie serie : series) {
			// The full label is the dataset key, so identical labels would merge two slices.
			String label = serie.getFullLabel(total);
			dataset.setValue(label, serie.getValue());
		}
		
		JFreeChart jfreechart = ChartFactory.createPieChart(null, dataset);
		
		// Background chart trasparente
		jfreechart.setBackgroundImageAlpha(0.7F);
		// White at alpha 150 of 255, about 59% opaque.
		jfreechart.setBackgroundPaint(new Color(Color.WHITE.getRed(), 
								  						  Color.WHITE.getGreen(), 
								  						  Color.WHITE.getBlue(),
								  						  150));
		
		jfreechart.setBorderVisible(false);
		// With the legend hidden, slice labels are the only place the series names appear.
		jfreechart.getLegend().setVisible(false);
		
		customizePlot((PiePlot)jfreechart.getPlot(), total);
		
		return jfreechart;
	}
	
	/**
	 * Personalizza il plot
	 * @param plot il plot da personalizzare
	 * @param total valore totale di riferimento
	 */
	private void customizePlot(PiePlot plot, double total) {
		//Configurazione plot
		plot.setBackgroundPaint(new Color(Color.WHITE.getRed(), 
								    Color.WHITE.getGreen(), 
								    Color.WHITE.getBlue(),
								    150));
		// Null removes the label shadow.
		plot.setLabelShadowPaint(null);
		plot.setLabelBackgroundPaint(Color.WHITE);
		plot.setSimpleLabels(true);
		//Colorazione dello shadow
		plot.setShadowPaint(COLOR_SHADOW);
		
		//Colorazione delle sezioni
		for (OperatingTimePieChartSerie serie : series) {
			// Must produce the same key as the dataset entry. The same total is passed so the
			// labels match exactly.
			plot.setSectionPaint(serie.getFullLabel(total), serie.getColor());
		}
	}
}
