/*
 * Builds a pie chart image of each tool's energy in the last operating cycle, with one slice per
 * tool that has a non-zero value. toBufferedImage validates the size, and updateSeries refills the
 * series list from the ToolDataProvider and sorts it by tool number. createChart then sums the
 * absolute values and adds slices keyed by each serie's full label, and customizePlot colours each
 * slice through that same key. Size errors are thrown directly, while data or drawing failures are
 * wrapped in a ChartBuilderException carrying the generic message.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home_v2;

import com.dranomex.weblogger.web.client.mmodule.controller.base.Differential;
import com.dranomex.weblogger.web.client.mmodule.controller.base.SnapshotVariable;
import com.dranomex.weblogger.web.client.mmodule.controller.base.ToolEnergyPieChartSerie;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

public class ToolEnergyPieChartBuilder extends ChartBuilder {
	public static final String VALIDATION_OK = "";
	public static final String VALIDATION_GENERIC_ERROR = Labels
			.getLabel("devices.chart.errMsg.generic");
	public static final String VALIDATION_DATE_ERROR = Labels
			.getLabel("devices.chart.errMsg.date");
	/**
	 * Palette indexed by tool number modulo its length, so tools 2 and 14 share a colour.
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
	private static final Font TITLE_LABEL_FONT = new Font("SansSerif", Font.BOLD, 13);
    private static final Logger logger = LoggerFactory.getLogger(ToolEnergyPieChartBuilder.class);
    /**
     * Refilled on each updateSeries call and read by createChart and customizePlot in the same
     * render.
     */
    private final List<ToolEnergyPieChartSerie> series = new ArrayList<>();
    private int width;
    private int height;
    private final ToolDataProvider dataProvider;
	
    public ToolEnergyPieChartBuilder(ToolDataProvider dataProvider) {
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
	 * Both dimensions are checked and logged before a single exception is thrown.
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
        // Runs outside the try, so size errors are not wrapped.
        validate();
        try {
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
    	logger.debug("Aggiornamento dataset");
        SnapshotVariable opVariable = dataProvider.getOperatingSnapshotVariable();
		// Only the last operating cycle is cumulated for each tool.
		Differential lastCycle = dataProvider.getLastDifferential(opVariable);
        // Scorro gli utensili
        series.clear();
        for (SnapshotVariable variable : dataProvider.getToolSnapshotVariables()) {
        	logger.debug("Creazione serie per variabile {}", variable);
        	String label = getLabel(variable);
        	ToolEnergyPieChartSerie serie = new ToolEnergyPieChartSerie(label);
            serie.setVariable(variable);
            DataProvider.DifferentialStat energy = dataProvider.cumulateDifferentials(lastCycle , variable);
        	logger.debug("ED trovati {}, energy tot {}", energy.getIntervalCount(), energy.getValue());
            // The value is stored even when hasValue is false, and createChart adds it into the
            // total regardless.
            serie.setHasValue(energy.getIntervalCount() > 0);
            serie.setValue(energy.getValue());
            // Imposto il colore
            serie.setColor(getColor(variable));
            series.add(serie);
        }
        // Ordino per numero di utensile
		Collections.sort(series, new Comparator<ToolEnergyPieChartSerie>() {
			@Override
			public int compare(ToolEnergyPieChartSerie s1,
					ToolEnergyPieChartSerie s2) {
				int t1 = getToolNumber(s1.getVariable());
				int t2 = getToolNumber(s2.getVariable());
				if (t1 == t2) {
					return 0;
				}
				return t1 < t2 ? -1 : 1;
			}
		});
    }
    
    
    
    /**
     * Ritorna l'etichetta dell'utensile associato alla variabile.
     * @param variable variabile associata ad un utensile
     * @return etichetta dell'utensile
     */
    private static String getLabel(SnapshotVariable variable) {
    	int toolNumber = getToolNumber(variable);
    	return "T" + toolNumber;
    }



	private static int getToolNumber(SnapshotVariable variable) {
		return (int)Math.round(variable.getEventNumericValue().doubleValue());
	}
	
	
	/**
	 * Ritorna il colore associato alla variabile a partire dal numero dell'utensile
	 * @param variable variabile di riferimento
	 * @return colore dell'utensile
	 */
	private static Color getColor(SnapshotVariable variable) {
		int toolNumber = getToolNumber(variable);
		// Example: tool 14 gives 14 % 12 = 2, the third colour.
		return COLORS[toolNumber % COLORS.length];
	}
	
	
	/**
	 * Genera il grafico sulla base dei dati estratti
	 * @return grafico
	 */
	private JFreeChart createChart() {
		logger.debug("Generazione grafico");
		DefaultPieDataset dataset = new DefaultPieDataset();
		// Calcolo il totale
		double total = 0;
        for (ToolEnergyPieChartSerie serie : series) {
        	total += Math.abs(serie.getValue());
        }
        // A zero total leaves the dataset empty and the pie blank.
        if (total != 0) {
            for (ToolEnergyPieChartSerie serie : series) {
            	if (! serie.isHasValue()) continue;
            	double value = serie.getValue();
            	// Zero-valued slices are omitted from the pie.
            	if (value == 0) continue;
            	String label = serie.getFullLabel(total);
				// DefaultPieDataset replaces the value of an existing key, so two series with the
				// same full label end up as one slice holding the later value.
				dataset.setValue(label, serie.getValue());
            }
        }
        // The factory's legend is hidden below.
        JFreeChart jfreechart = ChartFactory.createPieChart(null, dataset); 
        jfreechart.setBackgroundImageAlpha(0.7f);
		jfreechart.setBackgroundPaint(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150));
		jfreechart.setBorderVisible(false);
		jfreechart.getLegend().setVisible(false);
		customizePlot((PiePlot)jfreechart.getPlot(), total);
		return jfreechart;
	}
	
	
    /**
     * Personalizza il plot.
     * @param plot plot da personalizzare
     * @param total totale dei valori assoluti delle serie
     */
    private void customizePlot(final PiePlot plot, double total) {
        // Sfondo del plot
        plot.setBackgroundPaint(new Color(Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150));
        // Etichette
        plot.setLabelShadowPaint(null);
        plot.setLabelBackgroundPaint(Color.WHITE);
        // Imposto i colori
        if (total != 0) {
        	for (ToolEnergyPieChartSerie serie : series) {
        		plot.setSectionPaint(serie.getFullLabel(total), serie.getColor());
        	}
        }
	}
}
