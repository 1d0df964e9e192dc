/*
 * Builds a horizontal stacked bar image that shows, for each tool, how far its energy in the last
 * operating cycle lies above or below its mean energy per cycle, in percent. toBufferedImage
 * checks the configured size first. updateSeries then refills the shared series list from the
 * ToolDataProvider, and createChart turns that list into the dataset, the colours and a symmetric
 * axis. Width and height must be positive before toBufferedImage is called, and any failure while
 * reading data or drawing is rethrown as a ChartBuilderException carrying the generic label
 * message.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home_v2;

import com.dranomex.weblogger.web.client.mmodule.controller.base.Differential;
import com.dranomex.weblogger.web.client.mmodule.controller.base.SnapshotVariable;
import com.dranomex.weblogger.web.client.mmodule.controller.base.ToolEnergyDeltaChartSerie;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.general.DefaultKeyedValues2DDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

/**
 * Classe che si occupa della generazione del grafico della variazione
 * percentuale dell'energia degli utensili nell'ultimo ciclo rispetto alla media.
 * <p>
 * L'oggetto produce una immagine contenente il grafico desiderato.
 * Per la generazione si utilizza la libreria JFreeChart.
 * <p>
 * Le dimensioni dell'immagine sono configurabili tramite le
 * apposite proprietà.
 */
public class ToolEnergyDeltaChartBuilder extends ChartBuilder {
	public static final String VALIDATION_OK = "";
	/**
	 * Both messages are resolved once through ZK Labels when the class loads, not on each render.
	 */
	public static final String VALIDATION_GENERIC_ERROR = Labels
			.getLabel("devices.chart.errMsg.generic");
	public static final String VALIDATION_DATE_ERROR = Labels
			.getLabel("devices.chart.errMsg.date");
	/**
	 * Colours of series 0 ("P", positive part) and series 1 ("N", negative part), assigned in
	 * customizePlot.
	 */
	private static final Color COLOR_P = new Color(187, 0, 1);
	private static final Color COLOR_N = new Color(61, 194, 20);
	/**
	 * Maximum number of tools drawn; orderSeries keeps this many of the heaviest ones.
	 */
	private static final int MAX_VISUALIZED_SERIE_COUNT = 12;
	private static final Font TITLE_LABEL_FONT = new Font("SansSerif", Font.BOLD, 13);
    private static final Logger logger = LoggerFactory.getLogger(ToolEnergyDeltaChartBuilder.class);
    /**
     * Cleared and refilled on every updateSeries call, then read by createChart, orderSeries and
     * customizePlot during the same render.
     */
    private final List<ToolEnergyDeltaChartSerie> series = new ArrayList<>();
    /**
     * Image size in pixels; validate rejects zero or negative values.
     */
    private int width;
    private int height;
    private final ToolDataProvider dataProvider;
	
    public ToolEnergyDeltaChartBuilder(ToolDataProvider dataProvider) {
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
	
	
	/**
	 * Checks both dimensions before throwing, so a bad width and a bad height are both logged, but
	 * a single exception is raised.
	 */
	private void validate() throws ChartBuilderException {
        String userMsg = VALIDATION_OK;
        if(width <= 0) {
            logger.error("Larghezza grafico non valida: {}", width);
            userMsg = VALIDATION_GENERIC_ERROR;
        }
        if(height <= 0) {
            logger.error("Altezza grafico non valida: {}", height);
            userMsg = VALIDATION_GENERIC_ERROR;
        }
        if(!userMsg.equals(VALIDATION_OK)) {
            throw new ChartBuilderException(userMsg);
        }
    }
    
	
	
    @Override
	public BufferedImage toBufferedImage() throws ChartBuilderException {
    	BufferedImage image;
		logger.debug("Generazione grafico");
        logger.debug("Creazione grafico width {}, height {}", width, height);
        // Runs outside the try, so a size error propagates as thrown instead of being wrapped with
        // a cause.
        validate();
        try {
            // Must come before createChart, which reads the series list this call fills.
            updateSeries();
            JFreeChart chart = createChart();
            image = chart.createBufferedImage(width, height, BufferedImage.TYPE_INT_ARGB, null);
        } catch(Exception e) {
            logger.error("Errore nell'elaborazione del grafico", e);
            throw new ChartBuilderException(VALIDATION_GENERIC_ERROR, e);
        } 
        return image;
	}


    
    /**
     * Aggiorna i dati del grafico tramite il data provider.
     * @throws SQLException in caso di errore nell'accesso ai dati
     */
    private void updateSeries() throws SQLException {
    	logger.debug("Aggiornamento dataset tool energy delta chart");
		SnapshotVariable opVariable = dataProvider.getOperatingSnapshotVariable();
		Differential lastCycle = dataProvider.getLastDifferential(opVariable);
		Differential firstCycle = dataProvider.getFirstDifferential(opVariable);
		List<Differential> opED = dataProvider.getDifferentials(opVariable);
		// Number of operating-cycle differentials, used as the divisor for the mean; forced to 1
		// when the list is empty to avoid dividing by zero.
		int opCycles = opED.isEmpty() ? 1: opED.size();
    	logger.debug("firstCycle {}", firstCycle);
    	logger.debug("lastCycle {}", lastCycle);
    	logger.debug("ED size {}", opED.size());
        // Scorro le variabili delle energie degli utensili
        series.clear();
        // Every tool variable produces exactly one serie, even when it has no data for the last
        // cycle.
        for (SnapshotVariable variable : dataProvider.getToolSnapshotVariables()) {
        	String label = getLabel(variable);
        	ToolEnergyDeltaChartSerie serie = new ToolEnergyDeltaChartSerie(label);
            serie.setVariable(variable);
			DataProvider.DifferentialStat lastCycleEnergy = dataProvider.cumulateDifferentials(lastCycle, variable);
			// A tool with no intervals in the last cycle is kept with hasValue false so
			// createChart and customizePlot skip it; its weight is not set here.
			if (lastCycleEnergy.getIntervalCount() <= 0) {
				// Non esiste nessun valore per l'ultimo ciclo per questo utensile
				serie.setValue(0);
				serie.setHasValue(false);
	            series.add(serie);
            	logger.debug("Nessun valore trovato per {}", variable);
            	continue;
			}
			// Energy from the start of the first cycle to the end of the last one, used both as
			// the ranking weight and to derive the mean.
			DataProvider.DifferentialStat totalEnergy = dataProvider.cumulateDifferentials(firstCycle.getD1(), lastCycle.getD2(), variable);
			serie.setWeight(totalEnergy.getValue());
			// Example: total 1200 over 4 cycles gives a mean of 300; a last cycle of 360 gives
			// (360 - 300) / 300 = 0.2, which becomes 20 after the multiplication below.
			double meanEnergy = totalEnergy.getValue() / opCycles;
			double percentage = 0;
			// A zero mean leaves the percentage at 0 while hasValue stays true, so the tool is
			// still listed with an empty bar.
			if (meanEnergy != 0) {
				percentage = (lastCycleEnergy.getValue() - meanEnergy) / meanEnergy;
			} else {
				logger.debug("Energia media nulla per {}", variable);
			}
			percentage *= 100;
            serie.setValue(percentage);
            serie.setHasValue(true);
            series.add(serie);
        	logger.debug("Valore {} per {}", percentage, variable);
        }
    	logger.debug("Aggiornate {} serie" , series.size());
    }
    
    
    
    /**
     * Ritorna l'etichetta dell'utensile associato alla variabile.
     * @param variable variabile associata ad un utensile
     * @return etichetta dell'utensile
     */
    private static String getLabel(SnapshotVariable variable) {
    	// Example: an event value of 3.0 yields the label "T3".
    	int toolNumber = getToolNumber(variable);
    	return "T" + toolNumber;
    }



	private static int getToolNumber(SnapshotVariable variable) {
		// The tool number is the variable's event numeric value rounded to the nearest integer, so
		// 4.6 becomes 5.
		return (int)Math.round(variable.getEventNumericValue().doubleValue());
	}
	
	
	/**
	 * Genera il grafico sulla base dei dati estratti
	 * @return grafico
	 */
	private JFreeChart createChart() {
		logger.debug("Generazione grafico");
		List<ToolEnergyDeltaChartSerie> orderedSeries = orderSeries();
		DefaultKeyedValues2DDataset dataset = new DefaultKeyedValues2DDataset();
		int i = 0;
        for (ToolEnergyDeltaChartSerie serie : orderedSeries) {
        	// The counter also advances for series without a value, so those still use one of the
        	// visible slots.
        	if (i++ >= MAX_VISUALIZED_SERIE_COUNT) {
        		break;
        	}
        	if (! serie.isHasValue()) continue;
        	double value = serie.getValue();
        	// Each value is split across two stacked series, so only one of them is non-zero per
        	// tool and the sign picks the colour; for example -15 gives P 0 and N -15.
        	double p =  value >= 0 ? value : 0;
        	double n =  value <  0 ? value : 0;
			dataset.addValue(p, "P", serie.getLabel());
			dataset.addValue(n, "N", serie.getLabel());
        }
        // No title or axis labels; the legend is created and then hidden below, with tooltips and
        // URLs off.
        JFreeChart jfreechart = ChartFactory.createStackedBarChart(
        		null, null, null, dataset, PlotOrientation.HORIZONTAL, true, false, false); 
        jfreechart.setBackgroundImageAlpha(0.7f);
		// White with alpha 150 is semi-transparent, which shows through because the image is
		// rendered as TYPE_INT_ARGB.
		jfreechart.setBackgroundPaint(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150));
		jfreechart.setBorderVisible(false);
		jfreechart.getLegend().setVisible(false);
		customizePlot(jfreechart.getCategoryPlot());
		return jfreechart;
	}
	
	
	/**
	 * Ordina le serie per peso decrescente, rimuove le più leggere e le ordina
	 * alfabeticamente.
	 * @return serie da inserire nel grafico
	 */
	private List<ToolEnergyDeltaChartSerie> orderSeries() {
		List<ToolEnergyDeltaChartSerie> orderedSeries = new ArrayList<ToolEnergyDeltaChartSerie>();
		orderedSeries.addAll(series);
		// Sorts by weight, heaviest first; equal weights compare as 0, so their relative order is
		// kept.
		Collections.sort(orderedSeries, new Comparator<ToolEnergyDeltaChartSerie>() {
			@Override
			public int compare(ToolEnergyDeltaChartSerie o1, ToolEnergyDeltaChartSerie o2) {
				double v1 = o1.getWeight();
				double v2 = o2.getWeight();
				if (v1 == v2) {
					return 0;
				}
				return v2 < v1 ? -1 : 1;
			}
		});
		// Drops the lightest series beyond the limit.
		while (orderedSeries.size() > MAX_VISUALIZED_SERIE_COUNT) {
			orderedSeries.remove(orderedSeries.size() - 1);
		}
		// Re-sorts the survivors by trimmed label as plain strings, so "T10" comes before "T2".
		Collections.sort(orderedSeries, new Comparator<ToolEnergyDeltaChartSerie>() {
			@Override
			public int compare(ToolEnergyDeltaChartSerie o1, ToolEnergyDeltaChartSerie o2) {
				String l1 = StringUtils.stripToEmpty(o1.getLabel());
				String l2 = StringUtils.stripToEmpty(o2.getLabel());
				return l1.compareTo(l2);
			}
		});
		return orderedSeries;
	}



    /**
     * Modifica diversi parametri del plot.
     * @param plot plot da personalizzare
     */
    private void customizePlot(CategoryPlot plot) {
        // Sfondo del plot
        plot.setBackgroundPaint(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150));
        // Griglia
        plot.setRangeGridlinesVisible(true);
        plot.setDomainGridlinesVisible(true);
        plot.setRangeGridlinePaint(Color.BLACK);
        plot.setDomainGridlinePaint(Color.BLACK);
        // Imposto il colore delle due serie
        plot.getRenderer().setSeriesPaint(0, COLOR_P);
        plot.getRenderer().setSeriesPaint(1, COLOR_N);
        // Imposto il range. Devo scegliere il più grande fra i due valori assoluti
        double min = 100;
        double max = -100;
        for (ToolEnergyDeltaChartSerie serie : series) {
        	if (! serie.isHasValue()) continue;
        	double value = serie.getValue();
        	if (value < min) {
        		min = value;
        	}
        	if (value > max) {
        		max = value;
        	}
        }
        min = Math.abs(min);
        max = Math.abs(max);
        int range = (int)Math.round(Math.max(min, max)) + 1;
        // limito il range fra 7 e 100
        range = Math.min(range, 100);
        range = Math.max(range, 7);
        NumberAxis axis = (NumberAxis)plot.getRangeAxis();
        axis.setAutoRange(false);
        // The range is symmetric, so zero stays centred between the positive and negative bars.
        axis.setRange(-range, range);
        // Modifico la formattazione dell'asse
        axis.setNumberFormatOverride(new NumberFormat(){
			@Override
			public StringBuffer format(double number, StringBuffer toAppendTo,
					FieldPosition pos) {
				return toString(number);
			}
			@Override
			public StringBuffer format(long number, StringBuffer toAppendTo,
					FieldPosition pos) {
				return toString(number);
			}
			@Override
			public Number parse(String source, ParsePosition parsePosition) {
				return null;
			}
			private StringBuffer toString(double number) {
				if (Math.abs(Math.round(number) - number) > 0.001) {
					return new StringBuffer().append(number).append("%");
				}
				return new StringBuffer().append(Math.round(number)).append("%");
			}
		});
	}
}
