package com.dranomex.weblogger.web.client.controller.report.energy.common;

import java.util.Collection;

import net.sf.jasperreports.engine.JRException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base per i costruttori di report energetici da esportare su PDF (o altro) per mezzo di iReport.
 *
 */
public abstract class JREnergeticReportBuilderBase extends AbstractEnergeticReportBuilder {

    private static final Logger logger = LoggerFactory.getLogger(JREnergeticReportBuilderBase.class);
    private static final String DRANOMEX_OFFICIAL_JPG = "/images/dranomex-official.jpg";

    /**
     * Axis bounds padded around the data range so that values, and especially peaks, are not drawn
     * on the chart edge.
     */
    protected static class EnergeticAxisAutoscale {
        public static final double MIN_MARGIN = 0.1;
        public static final double MARGIN_PERC = 0.02;
        public static final double MIN_RANGE = 5;
        private final double minScale;
        private final double maxScale;

        public EnergeticAxisAutoscale(double minValue, double maxValue) {
            logger.debug("Calcolo estremi asse per i valori min/max={}/{}", minValue, maxValue);

            double range = maxValue - minValue;
            // Example: min 10 and max 12 give range 2 <= 5, so margin 0.1 and an axis of
            // 9.9..12.1. Min 0 and max 200 give margin 4 and an axis of -4..204. Equal min and max
            // still get 0.1 on each side, so the axis never collapses to a point.
            double margin = (range <= MIN_RANGE) ? MIN_MARGIN : range * MARGIN_PERC;

            /* Min/Max with margins */
            this.maxScale = maxValue + margin;
            this.minScale = minValue - margin;

            logger.debug("Calcolo estremi asse per i valori min/max={}/{}", minScale, maxScale);
        }

        public double getMinScale() {
            return minScale;
        }

        public double getMaxScale() {
            return maxScale;
        }
    }

    protected JREnergeticReportBuilderBase(boolean monthly) {
        super(monthly);
    }

    /**
     * Per un insieme di dati di grafici di energia (lista di oggetti  <code>JREnergeticReportGraphBean</code>) permette di fissare
     * i valori di scala di un asse attraverso la ricerca del valore minimo e massimo presenti.
     * <p/>
     * Se non vengono trovati valori, minimo e massimo vengono impostati a 0 prima dell'applicazione del margine.
     * <p/>
     * I valori minimi/massimi trovati vengono incrementati di un margine (0.1 se la grandezza dell'asse è <= 5 [soglia],
     * 2% se grandezza dell'asse > 5) per permettere di aumentare la leggibilità dei valori ma soprattutto avere una scala di rendering
     * impostata sui "soli" valori trovati (così il relativo picco del grafico appare con una certa visibilità).
     *
     * @param beans Collection<JREnergeticReportGraphBean> contenente il bean di dati per i grafici energetici
     * @return EnergeticAxisAutoscale contenente i valori min/max dell'asse calcolate
     * @throws JRException
     */
    protected EnergeticAxisAutoscale getEnergeticAxisAutoscale(Collection<JREnergeticReportGraphBean> beans) throws JRException {
        /* Ricerca dei valori minimi e massimi globali per il relativo
         * grafico della grandezza generica "energia" */
        double min = Double.MAX_VALUE;
        // -MAX_VALUE rather than Double.MIN_VALUE, which is the smallest positive double, so that
        // negative energies can still raise max.
        double max = -1 * Double.MAX_VALUE;

        if (beans.isEmpty()) {
            // With no beans the axis becomes -0.1..0.1.
            max = min = 0;
        } else {
            for (JREnergeticReportGraphBean bean : beans) {
                double energy = bean.getEnergy();
                min = Math.min(min, energy);
                max = Math.max(max, energy);
            }
        }

        return new EnergeticAxisAutoscale(min, max);
    }
}
