/*
 * Renders a two-slice pie chart image comparing the total duration of the differentials found for
 * an operating group and an idle group of snapshot variables between a start and an end date. The
 * caller sets width, height, both dates and the period string, and fills both series through
 * setOpSerie and setIdleSerie, then calls toBufferedImage. That method validates the settings and
 * fills each series' value by summing the interval lengths that EnergyDifferentialCalculator
 * returns for its variables. It then builds a JFreeChart pie whose slice keys are the series' full
 * labels and draws it at the configured size.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.mmodule.controller.base.Differential;
import com.dranomex.weblogger.web.client.mmodule.controller.base.OperatingTimePieChartSerie;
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

public class TimePieChartBuilder {

    public static final String VALIDATION_OK = "";
    /**
     * User-facing messages are looked up through ZK Labels once, when the class loads. They become
     * the message of the ChartBuilderException thrown by validate and toBufferedImage.
     */
    public static final String VALIDATION_GENERIC_ERROR = Labels.getLabel( "devices.chart.errMsg.generic" ); //$NON-NLS-1$
    public static final String VALIDATION_DATE_ERROR = Labels.getLabel( "devices.chart.errMsg.date" ); //$NON-NLS-1$
    /**
     * COLOR_OP paints the operating slice, COLOR_IDLE the idle slice, and customizePlot uses
     * COLOR_SHADOW for the pie's drop shadow.
     */
    private static final Color COLOR_OP = new Color( 22, 115, 113 );
    private static final Color COLOR_IDLE = new Color( 83, 209, 207 );
    private static final Color COLOR_SHADOW = new Color( 27, 65, 73 );

    private final static Logger logger = LoggerFactory.getLogger( TimePieChartBuilder.class );
    /**
     * These are fixed slots in series: the operating series sits at index 0 and the idle series at
     * index 1, and setting a series again replaces its slot.
     */
    private final int SERIE_OP_INDEX = 0;
    private final int SERIE_IDLE_INDEX = 1;
    /**
     * The array holds exactly two series. updateSeries, createChart and customizePlot iterate
     * every slot, so setOpSerie and setIdleSerie must both have been called before
     * toBufferedImage.
     */
    private final OperatingTimePieChartSerie[] series = new OperatingTimePieChartSerie[2];
    private final XvarService xvarService = WebLoggerRegistry.get( XvarService.class );

    private int width;
    private int height;
    private Date startDate;
    private Date endDate;

    /**
     * The period key is passed unchanged to EnergyDifferentialCalculator.getEnergyDifferential for
     * every variable of both series.
     */
    private String period;

    /**
     * @return the period
     */
    public String getPeriod() {
        return period;
    }

    /**
     * @param period
     *            the period to set
     */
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
     * Wraps the given variables in a new series coloured COLOR_OP and stores it in the operating
     * slot, discarding any earlier operating series.
     */
    public void setOpSerie(String label, List<SnapshotVariable> variables) {
        OperatingTimePieChartSerie serie = new OperatingTimePieChartSerie( label );
        serie.getVariables().addAll( variables );
        serie.setColor( COLOR_OP );
        this.series[SERIE_OP_INDEX] = serie;
    }

    /**
     * Works like setOpSerie, but fills the idle slot and uses COLOR_IDLE.
     */
    public void setIdleSerie(String label, List<SnapshotVariable> variables) {
        OperatingTimePieChartSerie serie = new OperatingTimePieChartSerie( label );
        serie.getVariables().addAll( variables );
        serie.setColor( COLOR_IDLE );
        this.series[SERIE_IDLE_INDEX] = serie;
    }

    public void removeAllSeries() {
    }


    /**
     * Every check runs and logs its failure before the single throw, so one call records all
     * problems in the log. The user message is whichever failing check assigned it last. Example:
     * width 0 together with an end date before the start date logs both problems but throws
     * VALIDATION_DATE_ERROR, because the date check runs last.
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

        if (startDate == null) {
            logger.error( "Data iniziale del grafico non specificata" ); //$NON-NLS-1$
            userMsg = VALIDATION_GENERIC_ERROR;
        }

        if (endDate == null) {
            logger.error( "Data finale del grafico non specificata" ); //$NON-NLS-1$
            userMsg = VALIDATION_GENERIC_ERROR;
        }
        else if (startDate != null && endDate.compareTo( startDate ) <= 0) {
            logger.error( "La data finale del grafico deve essere posteriore a quella iniziale: start={}, end={}", new Object[] { startDate, endDate } ); //$NON-NLS-1$
            userMsg = VALIDATION_DATE_ERROR;
        }

        if (!userMsg.equals( "" )) { //$NON-NLS-1$
            throw new ChartBuilderException( userMsg );
        }
    }

    /**
     * Failures from validate pass through as thrown. Any exception from loading values or drawing
     * is logged and rewrapped with the generic message.
     */
    public BufferedImage toBufferedImage() throws ChartBuilderException {
        logger.debug( "Generazione grafico" ); //$NON-NLS-1$
        logger.debug( "Creazione grafico per {} variabili, data iniziale {}, data finale {}, width {}, height {}", new Object[] { series.length, startDate, endDate, width, height } ); //$NON-NLS-1$

        validate();

        try {

            // Series values must be refreshed first, because createChart reads them to size the
            // slices and build the labels.
            updateSeries();
            JFreeChart chart = createChart();
            return chart.createBufferedImage( width, height, BufferedImage.TYPE_INT_ARGB, null );
        }
        catch (Exception e) {
            logger.error( "Errore nell'elaborazione del grafico", e ); //$NON-NLS-1$
            throw new ChartBuilderException( VALIDATION_GENERIC_ERROR, e );
        }
    }

    /**
     * Each series value is reset to a sum that starts at 0, so a series with no variables ends up
     * with a value of 0.
     */
    private void updateSeries() throws SQLException {
        logger.debug( "Aggiornamento dataset per {} serie", series.length ); //$NON-NLS-1$
        for(OperatingTimePieChartSerie serie : series) {
            double value = 0;
            for(SnapshotVariable v : serie.getVariables()) {
                double partial = calcValue( period, v, startDate, endDate );
                value += partial;
            }
            serie.setValue( value );
        }
    }


    /**
     * Sums, in milliseconds, the length of each differential interval (getD2 minus getD1) returned
     * for the variable in the date range. Example: intervals 10:00–10:30 and 11:00–11:15 give
     * 1,800,000 + 900,000 = 2,700,000.
     */
    private double calcValue(String period, final SnapshotVariable variable, Date startDate, Date endDate) throws SQLException {
        logger.debug( "Calcolo valore" ); //$NON-NLS-1$
        List<Differential> edd = EnergyDifferentialCalculator.getInstance().getEnergyDifferential( period, variable, startDate, endDate );
        double total = 0;
        for(Differential ed : edd) {
            total += (ed.getD2().getTime() - ed.getD1().getTime());
        }
        return total;
    }

    private JFreeChart createChart() {
        logger.debug( "Generazione grafico" ); //$NON-NLS-1$

        // totale valore serie
        DefaultPieDataset dataset = new DefaultPieDataset();
        // The total of both series goes into getFullLabel, so each label depends on both values.
        // customizePlot receives the same total so it can rebuild identical keys.
        double total = 0;
        for(OperatingTimePieChartSerie serie : series) {
            total += serie.getValue();
        }
        for(OperatingTimePieChartSerie serie : series) {
            String label = serie.getFullLabel( total );
            // Slices are keyed by label. If both series produce the same full label, the second
            // setValue overwrites the first and only one slice is drawn.
            dataset.setValue( label, serie.getValue() );
        }

        JFreeChart jfreechart = ChartFactory.createPieChart( null, dataset );
        jfreechart.setBackgroundImageAlpha( 0.7f );
        // White at alpha 150 of 255 leaves the chart background partly transparent in the ARGB
        // image.
        jfreechart.setBackgroundPaint( new Color( Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150 ) );
        jfreechart.setBorderVisible( false );
        jfreechart.getLegend().setVisible( false );

        // createPieChart builds a PiePlot, so this cast holds.
        customizePlot( (PiePlot) jfreechart.getPlot(), total );

        return jfreechart;
    }

    private void customizePlot(PiePlot plot, double total) {
        plot.setBackgroundPaint( new Color( Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150 ) );
        plot.setLabelShadowPaint( null );
        plot.setLabelBackgroundPaint( Color.WHITE );
        plot.setSimpleLabels( true );
        plot.setShadowPaint( COLOR_SHADOW );

        // Section paints are matched by key, so this loop recomputes each label with the same
        // total that was used when filling the dataset.
        for(OperatingTimePieChartSerie serie : series) {
            plot.setSectionPaint( serie.getFullLabel( total ), serie.getColor() );
        }
    }
}
