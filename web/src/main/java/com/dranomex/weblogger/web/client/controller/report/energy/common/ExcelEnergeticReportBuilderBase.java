package com.dranomex.weblogger.web.client.controller.report.energy.common;

import com.dranomex.weblogger.web.client.controller.devices.chart.ExcelDataColumnBean;
import com.dranomex.weblogger.web.client.controller.devices.chart.ExcelDataExporter;

import java.io.OutputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base per i costruttori di report energetici da esportare su Excel per mezzo di <code>ExcelDataExporter</code>.
 * <p/>
 * It has an <code>abstract protected List<ExcelDataColumnBean> getExcelData();</code> method for all the extending
 * classes to get an arraylist of <code>ExcelDataColumnBean</code> objects with the final data columns.
 *
 */
public abstract class ExcelEnergeticReportBuilderBase extends AbstractEnergeticReportBuilder {

    private static final Logger logger = LoggerFactory.getLogger(ExcelEnergeticReportBuilderBase.class);

    protected ExcelEnergeticReportBuilderBase(boolean monthly) {
        super(monthly);
    }

    protected abstract List<ExcelDataColumnBean> getExcelData();

    /**
     * Writes the xlsx workbook built from the subclass's columns to os. This method itself does
     * not close os.
     */
    public void build(OutputStream os) throws Exception {
        /* Costruzione colonne (e dati/statistiche) */
        List<ExcelDataColumnBean> data = getExcelData();

        /* Costruzione report excel */
        ExcelDataExporter exporter = new ExcelDataExporter();
        exporter.export(os, data);
    }

    public String getContentType() {
        // ReportPopupController compares against this exact string to show the message box instead
        // of an inline preview.
        return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    }

}
