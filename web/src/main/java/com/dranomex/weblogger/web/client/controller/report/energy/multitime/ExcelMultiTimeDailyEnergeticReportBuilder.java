package com.dranomex.weblogger.web.client.controller.report.energy.multitime;

import com.dranomex.weblogger.web.client.controller.devices.chart.ExcelDataBean;
import com.dranomex.weblogger.web.client.controller.devices.chart.ExcelDataColumnBean;
import com.dranomex.weblogger.web.client.controller.report.energy.common.ExcelEnergeticReportBuilderBase;
import com.dranomex.weblogger.web.client.controller.report.energy.common.ValueWithQualityBean;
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
 * report multi-orario della pagina dei report energetici.
 *
 */
public class ExcelMultiTimeDailyEnergeticReportBuilder extends
        ExcelEnergeticReportBuilderBase {

    /** Logger della classe. */
    private final Logger logger = LoggerFactory
            .getLogger(ExcelMultiTimeDailyEnergeticReportBuilder.class);

    /** Lista delle date interessate al report. */
    private final List<Date> days;

    /** Id della variabile energetica. */
    private final String globalId;

    /**
     * Costruttore della classe.
     *
     * @param days
     *            lista delle date interessate al report.
     * @param globalId
     *            id globale della variabile di cui costruire il report.
     */
    public ExcelMultiTimeDailyEnergeticReportBuilder(final List<Date> days,
            final String globalId) {
        // The daily builders pass false to the base class, where the monthly builders pass true.
        super(false);
        this.days = days;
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
            // One query fetches every day for the single variable. The table is keyed by globalId
            // and by the same Date objects found in days, so the lookups below must use exactly
            // these keys.
            final Table<String, Date, List<ValueWithQualityBean>> energies = getEnergies(
                    Arrays.asList(globalId), days);
            for (final Date day : days) {
                final List<ExcelDataBean> beans = new ArrayList<ExcelDataBean>();
                final List<ValueWithQualityBean> data = energies.get(globalId,
                        day);
                // Each day's list is read by hour index 0..23 and must hold at least 24 entries. A
                // day missing from the table gives null data and fails here. Any entries past the
                // 24th are ignored.
                for (int h = 0; h < 24; h++) {
                    final ValueWithQualityBean energy = data.get(h);
                    // Each value is stamped at the last second of its hour slot. For example, h =
                    // 13 gives 13:59:59.000 on that day.
                    final Date hour = getHourDate(day, h);
                    final ExcelDataBean bean = new ExcelDataBean(energy
                            .getValue(), energy.isQuality(), hour);
                    beans.add(bean);
                }
                final ExcelDataColumnBean colBean = new ExcelDataColumnBean(
                        globalId, beans);
                result.add(colBean);
            }
        } catch (final SQLException e) {
            // Only getEnergies throws the checked SQLException, so on failure nothing has been
            // added yet. The error is logged and an empty column list is returned rather than
            // thrown.
            logger.error("Errore durante la creazione dell'excel dati", e);
        }
        return result;
    }

    /**
     * Crea una data che indichi la data corrispondente allo slot di tempo
     * orario di riferimento.
     *
     * @param day
     *            data di riferimento.
     * @param hour
     *            ora interessata.
     * @return la data di riferimento.
     */
    private Date getHourDate(final Date day, final int hour) {
        // Uses the default time zone and locale, so the hour fields are interpreted in server
        // local time.
        final Calendar date = Calendar.getInstance();
        date.setTime(day);
        date.set(Calendar.MILLISECOND, 0);
        date.set(Calendar.SECOND, 59);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.HOUR_OF_DAY, hour);
        return date.getTime();
    }
}
