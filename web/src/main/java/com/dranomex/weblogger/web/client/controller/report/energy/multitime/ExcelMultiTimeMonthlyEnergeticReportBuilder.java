package com.dranomex.weblogger.web.client.controller.report.energy.multitime;

import com.dranomex.weblogger.web.client.controller.devices.chart.ExcelDataBean;
import com.dranomex.weblogger.web.client.controller.devices.chart.ExcelDataColumnBean;
import com.dranomex.weblogger.web.client.controller.report.energy.common.ExcelEnergeticReportBuilderBase;
import com.dranomex.weblogger.web.client.controller.report.energy.common.ValueWithQualityBean;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.google.common.collect.Table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe che costruisce un report Excel dei dati energetici da mostrare nel
 * report multi-periodo mensile della pagina dei report energetici.
 *
 */
public class ExcelMultiTimeMonthlyEnergeticReportBuilder extends
        ExcelEnergeticReportBuilderBase {

    /** Logger della classe. */
    private final Logger logger = LoggerFactory
            .getLogger(ExcelMultiTimeMonthlyEnergeticReportBuilder.class);

    /** Lista delle date interessate al report. */
    private final List<Date> months;

    /** Id della variabile energetica. */
    private final String globalId;

    /**
     * Costruttore della classe.
     *
     * @param months
     *            lista delle date interessate al report.
     * @param globalId
     *            id globale della variabile di cui costruire il report.
     */
    public ExcelMultiTimeMonthlyEnergeticReportBuilder(final List<Date> months,
            final String globalId) {
        // The monthly builders pass true to the base class, where the daily builders pass false.
        super(true);
        this.months = months;
        this.globalId = globalId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<ExcelDataColumnBean> getExcelData() {
        logger.debug("getBeans");
        final List<ExcelDataColumnBean> result = new ArrayList<ExcelDataColumnBean>();
        try {
            // One query covers all selected months. Lookups below must use the same Date keys as
            // in months.
            final Table<String, Date, List<ValueWithQualityBean>> energies = getEnergies(
                    Arrays.asList(globalId), months);
            for (final Date month : months) {
                final List<ValueWithQualityBean> data = energies.get(globalId,
                        month);
                final List<ExcelDataBean> beans = new ArrayList<ExcelDataBean>();
                // The month length varies from 28 to 31. The month's data list must hold at least
                // this many entries, or get(d - 1) throws.
                final int days = DateUtils.getDaysOfMonth(month);
                for (int d = 1; d <= days; d++) {
                    // d is the 1-based day of the month, while the list is 0-based, so day 1 is
                    // entry 0.
                    final ValueWithQualityBean energy = data.get(d - 1);
                    // Each value is stamped at 23:59:59.000 of day d. For example, d = 28 of a
                    // February month gives 28 February 23:59:59. d never exceeds the month length,
                    // so the day never rolls into the next month.
                    final Date day = getDayDate(month, d);
                    final ExcelDataBean bean = new ExcelDataBean(
                            energy.getValue(), energy.isQuality(), day);
                    beans.add(bean);
                }
                final ExcelDataColumnBean colBean = new ExcelDataColumnBean(
                        globalId, beans);
                result.add(colBean);
            }
        } catch (final SQLException e) {
            // Only getEnergies throws SQLException, so on failure the error is logged and an empty
            // list is returned.
            logger.error("Errore durante la creazione dell'excel dati", e);
        }
        return result;

    }

    /**
     * Crea una data che indichi la data corrispondente allo slot di tempo
     * giornaliero di riferimento.
     *
     * @param month
     *            data di riferimento.
     * @param d
     *            giorno interessato.
     * @return la data di riferimento.
     */
    private Date getDayDate(final Date month, final int d) {
        final Calendar date = Calendar.getInstance();
        date.setTime(month);
        date.set(Calendar.MILLISECOND, 0);
        date.set(Calendar.SECOND, 59);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.DAY_OF_MONTH, d);
        return date.getTime();

    }

}
