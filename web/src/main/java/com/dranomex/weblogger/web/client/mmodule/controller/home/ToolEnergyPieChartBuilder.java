/*
 * Renders a pie chart image that splits the last cycle's energy among tool variables. Callers add
 * series with addSerie and set vEnergyOp, width and height, then call toBufferedImage. That method
 * validates the size and has updateSeries read each variable's energy for the cycle marked by
 * vEnergyOp's last cached "shortp" differential. It then builds a JFreeChart pie keyed by each
 * series' full label. Each series gets its colour at registration, and customizePlot matches
 * colours to slices by label.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home;

import com.dranomex.weblogger.web.client.mmodule.controller.base.Differential;
import com.dranomex.weblogger.web.client.mmodule.controller.base.SnapshotVariable;
import com.dranomex.weblogger.web.client.mmodule.controller.base.ToolEnergyPieChartSerie;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

public class ToolEnergyPieChartBuilder {

    public static final String VALIDATION_OK = "";
    public static final String VALIDATION_GENERIC_ERROR = Labels.getLabel( "devices.chart.errMsg.generic" ); //$NON-NLS-1$
    public static final String VALIDATION_DATE_ERROR = Labels.getLabel( "devices.chart.errMsg.date" ); //$NON-NLS-1$
    /**
     * A palette of 12 colours, handed out in registration order by addSerie.
     */
    private static final Color[] COLORS = new Color[] { new Color( 243, 100, 0 ), new Color( 164, 1, 2 ), new Color( 88, 0, 1 ), new Color( 197, 48, 88 ), new Color( 139, 33, 61 ), new Color( 43, 112, 127 ),
            new Color( 64, 168, 191 ), new Color( 85, 223, 255 ), new Color( 47, 93, 8 ), new Color( 98, 175, 16 ), new Color( 117, 225, 23 ), new Color( 255, 188, 12 ) };

    private final static Font TITLE_LABEL_FONT = new Font( "SansSerif", Font.BOLD, 13 );
    private final static Logger logger = LoggerFactory.getLogger( ToolEnergyPieChartBuilder.class );
    private final List<ToolEnergyPieChartSerie> series = new ArrayList<ToolEnergyPieChartSerie>();

    private int width;
    private int height;

    private SnapshotVariable vEnergyOp;

    /**
     * @return the vEnergyOp
     */
    public SnapshotVariable getvEnergyOp() {
        return vEnergyOp;
    }

    /**
     * @param vEnergyOp
     *            the vEnergyOp to set
     */
    public void setvEnergyOp(SnapshotVariable vEnergyOp) {
        this.vEnergyOp = vEnergyOp;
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

    public void addSerie(String label, SnapshotVariable variable) {
        ToolEnergyPieChartSerie serie = new ToolEnergyPieChartSerie( label );
        serie.setVariable( variable );
        // The colour index wraps with the series count, so the 13th series (index 12) reuses the
        // first colour and the 14th reuses the second.
        int color = series.size() % COLORS.length;
        serie.setColor( COLORS[color] );
        series.add( serie );
    }

    public void removeAllSeries() {
        series.clear();
    }

    /**
     * Only the image size is checked. Both checks run and log before the single throw.
     */
    private void validate() throws ChartBuilderException {
        String userMsg = "";

        if (width <= 0) {
            logger.error( "Larghezza grafico non valida: {}", width ); //$NON-NLS-1$
            userMsg = VALIDATION_GENERIC_ERROR;
        }

        if (height <= 0) {
            logger.error( "Altezza grafico non valida: {}", height ); //$NON-NLS-1$
            userMsg = VALIDATION_GENERIC_ERROR;
        }

        if (!userMsg.equals( "" )) { //$NON-NLS-1$
            throw new ChartBuilderException( userMsg );
        }
    }

    /**
     * Failures from validate pass through as thrown. Failures while reading data or drawing are
     * logged and rewrapped with the generic message.
     */
    public BufferedImage toBufferedImage() throws ChartBuilderException {
        logger.debug( "Generazione grafico" ); //$NON-NLS-1$
        logger.debug( "Creazione grafico per {} variabili, width {}, height {}", new Object[] { series.size(), width, height } ); //$NON-NLS-1$

        validate();

        try {
            updateSeries();
            JFreeChart chart = createChart();
            return chart.createBufferedImage( width, height, BufferedImage.TYPE_INT_ARGB, null );
        }
        catch (Exception e) {
            logger.error( "Errore nell'elaborazione del grafico", e ); //$NON-NLS-1$
            throw new ChartBuilderException( VALIDATION_GENERIC_ERROR, e );
        }
    }

    private void updateSeries() throws SQLException {
        logger.debug( "Aggiornamento dataset per {} serie", series.size() ); //$NON-NLS-1$

        String period = "shortp"; //$NON-NLS-1$
        // One shared differential for vEnergyOp fixes the cycle that is measured for every series.
        Differential ed = EnergyDifferentialCalculator.getInstance().getLastCachedEnergyDifferential( period, vEnergyOp );
        for(ToolEnergyPieChartSerie serie : series) {
            final SnapshotVariable variable = serie.getVariable();
            EnergyDifferentialCalculator.EnergyStat energy = EnergyDifferentialCalculator.getInstance().getLastCycleEnergy( ed, variable );
            // The value is stored even when no intervals were found. createChart checks hasValue
            // to leave such a series out.
            serie.setHasValue( energy.getIntervalCount() > 0 );
            serie.setValue( energy.getValue() );
        }
    }

    private JFreeChart createChart() {
        logger.debug( "Generazione grafico" ); //$NON-NLS-1$

        DefaultPieDataset dataset = new DefaultPieDataset();

        // The total sums the absolute values of every series, valued or not, so negative values
        // still add to it. Example: 30, -10 and 60 give 100, which getFullLabel then receives for
        // each slice.
        double total = 0.0;
        for(ToolEnergyPieChartSerie serie : series) {
            total += Math.abs( serie.getValue() );
        }

        // With a zero total no slice is added, and the pie is drawn from an empty dataset.
        if (total != 0.0) {
            for(ToolEnergyPieChartSerie serie : series) {

                if (!serie.isHasValue()) {
                    continue;
                }

                double value = serie.getValue();

                // A series with a value of zero gets no slice.
                if (value == 0) {
                    continue;
                }

                String label = serie.getFullLabel( total );
                // Slices are keyed by label. Two series with the same full label share one key,
                // and the later value replaces the earlier one.
                dataset.setValue( label, serie.getValue() );
            }
        }

        JFreeChart jfreechart = ChartFactory.createPieChart( null, dataset );
        jfreechart.setBackgroundImageAlpha( 0.7f );
        jfreechart.setBackgroundPaint( new Color( Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150 ) );
        jfreechart.setBorderVisible( false );
        jfreechart.getLegend().setVisible( false );

        customizePlot( (PiePlot) jfreechart.getPlot(), total );

        return jfreechart;
    }

    private void customizePlot(PiePlot plot, double total) {
        plot.setBackgroundPaint( new Color( Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150 ) );
        plot.setLabelShadowPaint( null );
        plot.setLabelBackgroundPaint( Color.WHITE );

        // Paints are set for every series, including those left out of the dataset, by rebuilding
        // each label with the same total. The step is skipped when the total is zero, matching
        // createChart.
        if (total != 0.0) {
            for(ToolEnergyPieChartSerie serie : series) {
                plot.setSectionPaint( serie.getFullLabel( total ), serie.getColor() );
            }
        }
    }
}
