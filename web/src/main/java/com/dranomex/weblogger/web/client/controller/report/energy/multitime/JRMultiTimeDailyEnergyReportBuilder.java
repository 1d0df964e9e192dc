package com.dranomex.weblogger.web.client.controller.report.energy.multitime;

import com.dranomex.weblogger.web.client.controller.report.energy.common.JREnergeticReportGraphBean;
import com.dranomex.weblogger.web.client.controller.report.energy.common.JREnergeticReportTableBean;
import com.dranomex.weblogger.web.client.controller.report.energy.common.JRMultiEnergeticReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.energy.common.ValueWithQualityBean;
import com.dranomex.weblogger.web.client.ui.VariableLabelUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;
import org.zkoss.util.resource.Labels;

/**
 * Classe che costruisce un report JasperReports con i dati da mostrare nel
 * report multiperiodo giornaliero: una riga di tabella per ogni ora del giorno
 * e una colonna per ogni giorno selezionato.
 *
 */
public class JRMultiTimeDailyEnergyReportBuilder extends JRMultiEnergeticReportBuilder {

    private static final Logger logger = LoggerFactory.getLogger(JRMultiTimeDailyEnergyReportBuilder.class);


    /**
     * Costruttore della classe.
     *
     * @param days
     *            lista delle date interessate al report.
     * @param globalId
     *            id globale della variabile di cui costruire il report.
     * @param contentType
     *            content type del report JasperReport.
     * @param includeGraph
     *            indica se rappresentare anche i grafici con i dati del report.
     */
    public JRMultiTimeDailyEnergyReportBuilder(final List<Date> days, final String globalId, final String contentType, final boolean includeGraph) {
        // false selects the daily variant in the base class, matching the Excel daily builder.
        super(false, days, globalId, contentType, includeGraph);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected Collection<JREnergeticReportTableBean> getTableBeans(final List columns, final Table<String, Date, List<ValueWithQualityBean>> energies) {
        // columns is a raw list whose elements are cast to Date. Each one must be a key of
        // energies for the single variable.
        logger.debug("getTableBeans con colonne su {}", StringUtils.collectionToCommaDelimitedString(columns));
        // Crea la lista di risultato.
        final List<JREnergeticReportTableBean> beans = Lists.newArrayList();
        final String globalId = getGlobalId();
        // Per ogni ora del giorno.
        for (int h = 0; h < 24; h++) {
            // 24 is only a capacity hint. The row length always equals columns.size().
            final List<ValueWithQualityBean> rowEnergies = Lists.newArrayListWithCapacity(24);
            for (int i = 0; i < columns.size(); i++) {
                final Date day = (Date) columns.get(i);
                final List<ValueWithQualityBean> hourlyEnergies = energies.get(globalId, day);
                rowEnergies.add(hourlyEnergies.get(h));
            }
            // The row label is the 0-based hour, 0 to 23.
            beans.add(new JREnergeticReportTableBean(h, rowEnergies));
        }
        return beans;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Collection<JREnergeticReportGraphBean> getGraphBeans(final Table<String, Date, List<ValueWithQualityBean>> energies) {
        logger.debug("getGraphBeans");
        final List<JREnergeticReportGraphBean> beans = Lists.newArrayList();
        final String globalId = getGlobalId();
        // Iterates the base-class dates, not the columns passed to getTableBeans. Each series
        // takes the whole list, so entries past the 24th appear in the graph but not in the table.
        for (final Date day : dates) {
            // Legge i dati orari del giorno.
            final List<ValueWithQualityBean> varEnergies = energies.get(globalId, day);
            // Inserisce il grafico di tutto l'intervallo giornaliero.
            final String serie = getLegendItem(day);
            for (int time = 0; time < varEnergies.size(); time++) {
                final ValueWithQualityBean energy = varEnergies.get(time);
                // The category is the 0-based hour as text. The value is unboxed with doubleValue,
                // so every entry needs a non-null value.
                beans.add(new JREnergeticReportGraphBean(serie, String.valueOf(time), energy.getValue()
                        .doubleValue(), energy.isQuality()));
            }
        }
        return beans;
    }

    /**
     * @return the globalId
     */
    private String getGlobalId() {
        // The report covers one variable: the first entry of globalIds, built from the single id
        // given to the constructor.
        return globalIds.get(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getReportTitle() {
        // The title label receives the variable's qualified label as its only argument.
        return Labels.getLabel("reports.emt.dailyReport.title", new Object[]{VariableLabelUtils.getFullyQualifiedLabel(getGlobalId(), false)});
    }
}
