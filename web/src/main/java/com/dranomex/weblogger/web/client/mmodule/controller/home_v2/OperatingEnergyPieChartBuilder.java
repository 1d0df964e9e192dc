package com.dranomex.weblogger.web.client.mmodule.controller.home_v2;

import com.dranomex.weblogger.web.client.mmodule.controller.base.Differential;
import com.dranomex.weblogger.web.client.mmodule.controller.base.OperatingEnergyPieChartSerie;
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
 * Builds a two-slice pie chart of operating against idle energy over the date window cached by the
 * data provider. The series are fixed at construction and their values are recomputed on every
 * render.
 */
public class OperatingEnergyPieChartBuilder extends ChartBuilder {
	//Costanti
		public static final String VALIDATION_OK = "";
		/**
		 * Resolved once when the class loads, so the messages follow the label locale at that
		 * moment.
		 */
		public static final String VALIDATION_GENERIC_ERROR = Labels.getLabel("devices.chart.errMsg.generic");
		public static final String VALIDATION_DATE_ERROR = Labels.getLabel("devices.chart.errMsg.date");
		private static final Color COLOR_OP = new Color(22, 115, 113);
		private static final Color COLOR_IDLE = new Color(83, 209, 207);
		private static final Color COLOR_SHADOW = new Color(27, 65, 73);
		
		private static final Logger logger = LoggerFactory.getLogger(OperatingEnergyPieChartBuilder.class);
		private final List<OperatingEnergyPieChartSerie> series;
		private int width;
		private int height;
		private Date chartStartDate;
		private Date chartEndDate;
		private final OperatingDataProvider dataProvider;
		
		public OperatingEnergyPieChartBuilder(OperatingDataProvider dataProvider) {
			super();
			this.series = new ArrayList<OperatingEnergyPieChartSerie>();
			this.dataProvider = dataProvider;
			//Inizializza le serie
			populateSeries();
		}

		/**
		 * Popola i valori delle serie
		 */
		private void populateSeries() {
			//Energia in operating
			SnapshotVariable opVariable = dataProvider.getOperatingSnapshotVariable();
			String opLabel = Labels.getLabel("mhomev2.opEnergy");
			OperatingEnergyPieChartSerie opSerie = new OperatingEnergyPieChartSerie(opLabel);
			opSerie.getVariables().add(opVariable);
			opSerie.setColor(COLOR_OP);
			series.add(opSerie);
			
			//Energia in idle
			SnapshotVariable idleVariable = dataProvider.getIdleSnapshotVariable();
			String idleLabel = Labels.getLabel("mhomev2.idleEnergy");
			OperatingEnergyPieChartSerie idleSerie = new OperatingEnergyPieChartSerie(idleLabel);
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
			// Every check runs and logs its problem before anything is thrown. The last failing
			// check picks the message, so a date-order error overrides a size error.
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
			
			// The date-order check runs only when both dates are present. A missing date gives the
			// generic message instead.
			if (chartEndDate == null) {
				logger.error("Data finale del grafico non specificata");
				userMsg = VALIDATION_GENERIC_ERROR;
			} else if (chartStartDate!= null && chartEndDate.compareTo(chartStartDate) <= 0) {
				logger.error("La data finale del grafico deve essere posteriore a quella iniziale: start={}, end={}", chartStartDate, chartEndDate);
				userMsg = VALIDATION_DATE_ERROR;
			}
			// The empty string means every check passed.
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
			
			// Dates are reloaded from the provider's cache on each call before validation. This
			// way the window validated and charted matches the cached differentials.
			logger.debug("Creazione grafico per {} variabili, data iniziale {}, data finale {}, width {}, height {}", 
							series.size(), this.chartStartDate, this.chartEndDate, width, height);
			//Esegue la validazione dei dati
			validate();
			
			// Validation errors are thrown before this block and keep their specific message. Any
			// failure here, SQL or rendering, is logged and reported as the generic error.
			try {
				//Inizializza i dati
				updateSeries();
				
				//Genera il grafico
				JFreeChart chart = createChart();
				// ARGB keeps the semi-transparent backgrounds transparent in the image.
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
			// Each series value is overwritten, not accumulated, so repeated renders do not add
			// up. A series with no variables gets 0.
			for (OperatingEnergyPieChartSerie serie : series) {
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
		 * Ritorna la somma dei valori dei differenziali della variabile
		 * @throws SQLException 
		 */
		private double calcValue(SnapshotVariable variable) throws SQLException {
			logger.debug("Calcolo valore");
			//Ottiene tutti i differenziali
			List<Differential> edd = dataProvider.getDifferentials(variable);
			// An empty differential list contributes 0.
			double total = 0;
			for (Differential ed : edd) {
				total += ed.getValue();
			}
			return total;
		}
		
		/**
		 * Produce il grafico finale
		 */
		private JFreeChart createChart() {
			logger.debug("Generazione grafico");
			DefaultPieDataset dataset = new DefaultPieDataset();
			// Calcola il totale dei valori delle serie
			double total = 0;
			// The total must be known before any label is built, because getFullLabel takes it.
			for (OperatingEnergyPieChartSerie serie : series) {
				total += serie.getValue();
			}
			for (OperatingEnergyPieChartSerie serie : series) {
				// The label is the dataset key, so two series with the same full label would
				// collapse into one slice.
				String label = serie.getFullLabel(total);
				dataset.setValue(label, serie.getValue());
			}
			
			JFreeChart jfreechart = ChartFactory.createPieChart(null, dataset);
			
			// Background chart trasparente
			jfreechart.setBackgroundImageAlpha(0.7F);
			// White with alpha 150 of 255, roughly 59% opaque.
			jfreechart.setBackgroundPaint(new Color(Color.WHITE.getRed(), 
									  						  Color.WHITE.getGreen(), 
									  						  Color.WHITE.getBlue(),
									  						  150));
			
			jfreechart.setBorderVisible(false);
			// The legend is hidden, so the slice labels are the only place the series names
			// appear.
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
			// Null removes the shadow behind slice labels.
			plot.setLabelShadowPaint(null);
			plot.setLabelBackgroundPaint(Color.WHITE);
			plot.setSimpleLabels(true);
			//Colorazione dello shadow
			plot.setShadowPaint(COLOR_SHADOW);
			
			//Colorazione delle sezioni
			for (OperatingEnergyPieChartSerie serie : series) {
				// Section paint is keyed by the same full label as the dataset. Passing the same
				// total keeps the keys equal; a different total would leave slices uncolored.
				plot.setSectionPaint(serie.getFullLabel(total), serie.getColor());
			}
		}
}
