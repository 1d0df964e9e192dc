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
 * report multiperiodo mensile: una riga di tabella per ogni giorno del mese e
 * una colonna per ogni mese selezionato.
 *
 */
public class JRMultiTimeMonthlyEnergyReportBuilder extends
        JRMultiEnergeticReportBuilder {

    /** Il logger della classe. */
    private final Logger logger = LoggerFactory.getLogger(JRMultiTimeMonthlyEnergyReportBuilder.class);

    /**
     * Costruttore della classe.
     *
     * @param months
     *            lista delle date interessate al report.
     * @param globalId
     *            id globale della variabile di cui costruire il report.
     * @param contentType
     *            content type del report JasperReport.
     * @param includeGraph
     *            indica se rappresentare anche i grafici con i dati del report.
     */
    public JRMultiTimeMonthlyEnergyReportBuilder(final List<Date> months, final String globalId, final String contentType, final boolean includeGraph) {
        // true selects the monthly variant in the base class, matching the Excel monthly builder.
        super(true, months, globalId, contentType, includeGraph);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected Collection<JREnergeticReportTableBean> getTableBeans(final List columns, final Table<String, Date, List<ValueWithQualityBean>> energies) {
        // columns holds month Dates, cast below. Each one must be a key of energies.
        logger.debug("getTableBeans con colonne su {}", StringUtils.collectionToCommaDelimitedString(columns));
        // Crea la lista di risultato.
        final List<JREnergeticReportTableBean> beans = Lists.newArrayList();
        String globalId = getGlobalId();
        // Per ogni giorno del mese; i mesi più corti lasciano celle vuote.
        int daysOfMonth = getMaxDaysOfMonth(columns, energies);
        for (int d = 0; d < daysOfMonth; d++) {
            // The capacity is only a hint. Each row holds exactly columns.size() cells.
            final List<ValueWithQualityBean> rowEnergies = Lists.newArrayListWithCapacity(daysOfMonth);
            for (int i = 0; i < columns.size(); i++) {
                Date day = (Date) columns.get(i);
                List<ValueWithQualityBean> hourlyEnergies = energies.get(globalId, day);
                // A month shorter than the current row gets a null cell, so the table template
                // must accept null entries.
                rowEnergies.add(d < hourlyEnergies.size() ? hourlyEnergies.get(d) : null);
            }
            // The row label is the 1-based day of the month.
            beans.add(new JREnergeticReportTableBean(d + 1, rowEnergies));
        }
        return beans;
    }

    /**
     * Calcola il numero massimo di giorni tra tutti i mesi presenti nel report.
     *
     * @param columns
     *            lista delle date delle colonne del report.
     * @param energies
     *            tabella dei dati energetici.
     * @return il numero massimo di giorni tra tutti i mesi presenti nel report.
     */
    private int getMaxDaysOfMonth(final List columns, final Table<String, Date, List<ValueWithQualityBean>> energies) {
        // No columns gives 0 and so no rows. A month missing from the table makes size() fail.
        String globalId = getGlobalId();
        int maxDaysOfMonth = 0;
        for (Object column : columns) {
            Date month = (Date) column;
            int daysOfMonth = energies.get(globalId, month).size();
            maxDaysOfMonth = Math.max(maxDaysOfMonth, daysOfMonth);
        }
        return maxDaysOfMonth;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected Collection<JREnergeticReportGraphBean> getGraphBeans(final Table<String, Date, List<ValueWithQualityBean>> energies) {
        logger.debug("getGraphBeans");
        final List<JREnergeticReportGraphBean> beans = Lists.newArrayList();
        String globalId = getGlobalId();
        // Each series is only as long as its own month, so the graph has no null padding, unlike
        // the table.
        for (final Date day : dates) {
            // Legge i dati giornalieri del mese.
            final List<ValueWithQualityBean> varEnergies = energies.get(globalId, day);
            // Inserisce il grafico di tutto l'intervallo mensile.
            final String serie = getLegendItem(day);
            for (int time = 0; time < varEnergies.size(); time++) {
                final ValueWithQualityBean energy = varEnergies.get(time);
                // The category is the 1-based day as text, matching the table labels. The daily
                // graph uses 0-based hours instead. Values must be non-null for doubleValue.
                beans.add(new JREnergeticReportGraphBean(serie, String.valueOf(time +1), energy.getValue().doubleValue(), energy.isQuality()));
            }
        }
        return beans;
    }

    /**
     * @return the globalId
     */
    private String getGlobalId() {
        // The report covers one variable: the first entry of globalIds.
        return globalIds.get(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getReportTitle() {
        // The title label receives the variable's qualified label as its only argument.
        return Labels.getLabel("reports.emt.monthlyReport.title", new Object[]{VariableLabelUtils.getFullyQualifiedLabel(getGlobalId(), false)});
    }
}
