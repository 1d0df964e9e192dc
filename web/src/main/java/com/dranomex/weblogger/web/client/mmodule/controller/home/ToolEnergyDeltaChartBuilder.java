/*
 * Renders a horizontal bar chart image showing, for each tool variable, how far its energy in the
 * last cycle deviates, in percent, from its mean energy per cycle. Callers register series with
 * addSerie and set vEnergyOp, width, height and queryPeriodMillis before calling toBufferedImage.
 * updateSeries derives each percentage from EnergyDifferentialCalculator data, anchored on
 * vEnergyOp's last "shortp" differential and on the count of its cached "statp" differentials.
 * createChart ranks the series by absolute deviation and stacks a positive and a negative row
 * under each label. customizePlot then fixes a symmetric axis sized from the values.
 */
package com.dranomex.weblogger.web.client.mmodule.controller.home;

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

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.general.DefaultKeyedValues2DDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.util.resource.Labels;

public class ToolEnergyDeltaChartBuilder {

    public static final String VALIDATION_OK = "";
    public static final String VALIDATION_GENERIC_ERROR = Labels.getLabel( "devices.chart.errMsg.generic" ); //$NON-NLS-1$
    public static final String VALIDATION_DATE_ERROR = Labels.getLabel( "devices.chart.errMsg.date" ); //$NON-NLS-1$
    /**
     * customizePlot uses COLOR_P for the positive row (renderer series 0) and COLOR_N for the
     * negative row (series 1).
     */
    private static final Color COLOR_P = new Color( 187, 0, 1 );
    private static final Color COLOR_N = new Color( 61, 194, 20 );
    /**
     * createChart draws at most this many series, taken in ranked order. The remaining series are
     * still computed and still affect the axis range.
     */
    private static final int MAX_VISUALIZED_SERIE_COUNT = 12;

    private final static Font TITLE_LABEL_FONT = new Font( "SansSerif", Font.BOLD, 13 );
    private final static Logger logger = LoggerFactory.getLogger( ToolEnergyDeltaChartBuilder.class );
    /**
     * The list keeps insertion order: addSerie appends and removeAllSeries clears. Series with
     * duplicate labels are kept as separate entries.
     */
    private final List<ToolEnergyDeltaChartSerie> series = new ArrayList<ToolEnergyDeltaChartSerie>();

    private int width;
    private int height;

    /**
     * The reference variable whose cached differentials define the last cycle and the number of
     * cycles for every series.
     */
    private SnapshotVariable vEnergyOp;

    /**
     * 60,000 ms (one minute), passed together with queryPeriodMillis to every
     * getEnergyDifferential call for "statp" data.
     */
    private final long returnCacheIfYoungerThanMillis = 60000; // Millis


    /**
     * Passed unchanged to getEnergyDifferential; validate does not check it.
     */
    private long queryPeriodMillis;


    /**
     * @return the queryPeriodMillis
     */
    public long getQueryPeriodMillis() {
        return queryPeriodMillis;
    }


    /**
     * @param queryPeriodMillis
     *            the queryPeriodMillis to set
     */
    public void setQueryPeriodMillis(long queryPeriodMillis) {
        this.queryPeriodMillis = queryPeriodMillis;
    }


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
        ToolEnergyDeltaChartSerie serie = new ToolEnergyDeltaChartSerie( label );
        serie.setVariable( variable );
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
     * Failures from validate pass through as thrown. Any failure while computing values or drawing
     * is logged and rewrapped with the generic message.
     */
    public BufferedImage toBufferedImage() throws ChartBuilderException {
        logger.debug( "Generazione grafico" ); //$NON-NLS-1$
        logger.debug( "Creazione grafico per {} variabili, width {}, height {}", new Object[] { series.size(), width, height } ); //$NON-NLS-1$

        validate();

        try {
            updateSeries();
            EnergyDifferentialCalculator.getInstance().getCachedEnergyDifferential( "statp", vEnergyOp ); //$NON-NLS-1$
            for(ToolEnergyDeltaChartSerie serie : series) {
                final SnapshotVariable variable = serie.getVariable();
                EnergyDifferentialCalculator.getInstance().getEnergyDifferential( "statp", variable, returnCacheIfYoungerThanMillis, queryPeriodMillis ); //$NON-NLS-1$
            }

            JFreeChart chart = createChart();
            return chart.createBufferedImage( width, height, BufferedImage.TYPE_INT_ARGB, null );
        }
        catch (Exception e) {
            logger.error( "Errore nell'elaborazione del grafico", e ); //$NON-NLS-1$
            throw new ChartBuilderException( VALIDATION_GENERIC_ERROR, e );
        }
    }

    /**
     * Every series' value and hasValue flag are overwritten on each call.
     */
    private void updateSeries() throws SQLException {
        logger.debug( "Aggiornamento dataset per {} serie", series.size() ); //$NON-NLS-1$

        String period = "shortp"; //$NON-NLS-1$
        // The last cached "shortp" differential of vEnergyOp marks the cycle whose energy
        // getLastCycleEnergy measures for every series.
        Differential vEnergyOpEd = EnergyDifferentialCalculator.getInstance().getLastCachedEnergyDifferential( period, vEnergyOp );

        List<Differential> edd = EnergyDifferentialCalculator.getInstance().getCachedEnergyDifferential( "statp", vEnergyOp ); //$NON-NLS-1$
        // The number of cached "statp" differentials of vEnergyOp is the cycle count shared by all
        // series. An empty list counts as 1, so the mean below never divides by zero.
        int cycles = edd.isEmpty() ? 1 : edd.size();
        for(ToolEnergyDeltaChartSerie serie : series) {
            final SnapshotVariable variable = serie.getVariable();
            EnergyDifferentialCalculator.EnergyStat lastCycleEnergy = EnergyDifferentialCalculator.getInstance().getLastCycleEnergy( vEnergyOpEd, variable );
            // A series with no intervals in the last cycle is flagged as valueless. createChart
            // skips it, and customizePlot leaves it out of the axis range.
            if (lastCycleEnergy.getIntervalCount() <= 0) {
                serie.setValue( 0.0 );
                serie.setHasValue( false );
            }
            else {
                // Reuses edd for the variable's own "statp" differentials; cycles has already been
                // taken from vEnergyOp's list.
                edd = EnergyDifferentialCalculator.getInstance().getEnergyDifferential( "statp", variable, returnCacheIfYoungerThanMillis, queryPeriodMillis ); //$NON-NLS-1$
                double total = 0.0;
                for(Differential ed : edd) {
                    total += ed.getValue();
                }
                // Example: a variable total of 200 over 4 cycles gives a mean of 50. A last cycle
                // of 60 then gives (60 - 50) / 50 = 0.2, stored as 20.0 percent, and a last cycle
                // of 35 gives -30.0.
                double mean = total / cycles;
                double value = 0;
                // A zero mean leaves value at 0 but still flags the series as having a value, so
                // it is ranked and plotted as an empty bar.
                if (mean != 0.0) {
                    value = (lastCycleEnergy.getValue() - mean) / mean;
                }
                value *= 100.0; // Calcolo della percentuale
                serie.setValue( value );
                serie.setHasValue( true );
            }
        }
    }

    private JFreeChart createChart() {

        logger.debug( "Generazione grafico" ); //$NON-NLS-1$
        DefaultKeyedValues2DDataset dataset = new DefaultKeyedValues2DDataset();

        // Sorting a copy leaves series in insertion order for customizePlot.
        List<ToolEnergyDeltaChartSerie> orderedSerie = new ArrayList<ToolEnergyDeltaChartSerie>();
        orderedSerie.addAll( series );
        // Valued series come first, ordered by descending absolute percentage, so -30, 10 and a
        // valueless series sort as -30, 10, valueless. Ties keep their relative order because
        // Collections.sort is stable.
        Collections.sort( orderedSerie, new Comparator<ToolEnergyDeltaChartSerie>() {

            @Override
            public int compare(ToolEnergyDeltaChartSerie o1, ToolEnergyDeltaChartSerie o2) {

                if (!o2.isHasValue()) {
                    return o1.isHasValue() ? -1 : 0;
                }
                if (!o1.isHasValue()) {
                    return 1;
                }

                double v1 = Math.abs( o1.getValue() );
                double v2 = Math.abs( o2.getValue() );

                if (v1 == v2) {
                    return 0;
                }

                return v2 < v1 ? -1 : 1;
            }
        } );

        int i = 0;
        for(ToolEnergyDeltaChartSerie serie : orderedSerie) {
            // i counts sorted positions, including valueless ones. Those sort last, so they can
            // only fall after every valued series, and the cap limits the drawn valued series to
            // 12.
            if (i++ >= MAX_VISUALIZED_SERIE_COUNT) {
                break;
            }

            if (!serie.isHasValue()) {
                continue;
            }

            final double p, n;

            double value = serie.getValue();

            // Each label gets both rows, one of them zero, so every stacked bar shows a single
            // segment. A value of 20 becomes P 20 / N 0, and -15 becomes P 0 / N -15; the two land
            // on opposite sides of zero.
            p = value >= 0 ? value : 0.0;
            n = value < 0 ? value : 0.0;
            dataset.addValue( p, "P", serie.getLabel() ); //$NON-NLS-1$
            dataset.addValue( n, "N", serie.getLabel() ); //$NON-NLS-1$
        }

        // Horizontal orientation puts the labels on the vertical domain axis and the percentages
        // on the horizontal range axis. The legend is created here but hidden below.
        JFreeChart jfreechart = ChartFactory.createStackedBarChart( null, null, null, dataset, PlotOrientation.HORIZONTAL, true, false, false );
        jfreechart.setBackgroundImageAlpha( 0.7f );
        jfreechart.setBackgroundPaint( new Color( Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150 ) );
        jfreechart.setBorderVisible( false );
        jfreechart.getLegend().setVisible( false );

        customizePlot( (CategoryPlot) jfreechart.getPlot() );

        return jfreechart;
    }

    private void customizePlot(CategoryPlot plot) {

        plot.setBackgroundPaint( new Color( Color.WHITE.getRed(), Color.WHITE.getGreen(), Color.WHITE.getBlue(), 150 ) );
        plot.setRangeGridlinesVisible( true );
        plot.setDomainGridlinesVisible( true );
        plot.setRangeGridlinePaint( Color.BLACK );
        plot.setDomainGridlinePaint( Color.BLACK );

        plot.getRenderer().setSeriesPaint( 0, COLOR_P );
        plot.getRenderer().setSeriesPaint( 1, COLOR_N );

        // Starting min at 100 and max at -100 means any valued series replaces them. With no
        // valued series, both become 100 after abs, and the range clamps to 100.
        double min = 100;
        double max = -100;

        for(ToolEnergyDeltaChartSerie serie : series) {

            if (!serie.isHasValue()) {
                continue;
            }

            double value = serie.getValue();
            if (value < min) {
                min = value;
            }
            if (value > max) {
                max = value;
            }
        }

        min = Math.abs( min );
        max = Math.abs( max );

        // The half-width is the largest magnitude, rounded, plus one, clamped to 7..100. Example:
        // values 3.2 and -15.6 give round(15.6) + 1 = 17, so the axis runs from -17 to 17. A lone
        // value of 2 gives 3, which is raised to 7, and 250 is capped at 100.
        int range = (int) Math.round( Math.max( min, max ) ) + 1;
        range = Math.min( range, 100 );
        range = Math.max( range, 7 );

        NumberAxis axis = (NumberAxis) plot.getRangeAxis();
        axis.setAutoRange( false );
        axis.setRange( -range, range );

        // Tick labels are formatted as percentages. Values within 0.001 of a whole number print as
        // that integer (5.0 gives 5%), and other values print in full (2.5 gives 2.5%).
        axis.setNumberFormatOverride( new NumberFormat() {

            @Override
            public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
                return toString( number );
            }

            @Override
            public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos) {
                return toString( number );
            }

            @Override
            public Number parse(String source, ParsePosition parsePosition) {
                return null;
            }

            private StringBuffer toString(double number) {
                if (Math.abs( Math.round( number ) - number ) > 0.001) {
                    return new StringBuffer().append( number ).append( "%" );
                }
                else {
                    return new StringBuffer().append( Math.round( number ) ).append( "%" );
                }
            }


        } );
    }
}
