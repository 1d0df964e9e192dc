/*
 * Produces one exported monthly report of daily totals for a single globalId. The constructor
 * fixes the date, the report type ("bt" or "mt") and the output content type. build reads one
 * repository record per day of the month, plus one for the last day of the previous month. It then
 * fills two compiled Jasper pages, a header page from parameters and a table page from the daily
 * rows, and hands both to an exporter chosen by content type, which writes to the caller's stream.
 * For "bt" each day carries three totals; for "mt" it carries one plant total.
 */
package com.dranomex.weblogger.web.client.pvmodule.controller.report.utf;

import com.dranomex.weblogger.model.entity.UtfReport;
import com.dranomex.weblogger.web.client.controller.report.common.ReportBuilder;
import com.dranomex.weblogger.web.client.repository.UTFReportRepository;
import com.dranomex.weblogger.web.client.util.DateUtils;
import com.dranomex.weblogger.web.client.util.JasperUtils;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creatore del report UTF mensile (dati giornalieri) per PV
 * 
 *
 */
public class UTFReportCreator implements ReportBuilder {

	private static final Logger logger = LoggerFactory.getLogger(UTFReportCreator.class);

	private final UTFReportRepository utfReportRepository;
	private final Date reportDate;
	private final String reportType;
	private final String reportContentType;
	private final String globalId;

	private static final String UTF_REPORT_MONTH = "UTF_REPORT_MONTH";
	private static final String UTF_PREVIOUS_MONTH_COLUMN_1 = "UTF_PREVIOUS_MONTH_COLUMN_1";
	private static final String UTF_PREVIOUS_MONTH_COLUMN_2 = "UTF_PREVIOUS_MONTH_COLUMN_2";
	private static final String UTF_PREVIOUS_MONTH_COLUMN_3 = "UTF_PREVIOUS_MONTH_COLUMN_3";

	private static final String LOGO_UNIONE_DOGANALE_JASPER_PARAM = "LOGO_UNIONE_DOGANALE";
	private static final String LOGO_AGENZIA_DOGANE_JASPER_PARAM = "LOGO_AGENZIA_DOGANE";

	private static final String LOGO_UNIONE_DOGANALE_PATH = "/jasperreports/utf/unione_doganale.jpg";
	private static final String LOGO_AGENZIA_DOGANE_PATH = "/jasperreports/utf/agenzia_dogane.jpg";

	private static final String JASPER_PAGE_1_FILE_PATH = "/jasperreports/utf/utfReport_page1.jasper";
	private static final String JASPER_PAGE_2_FILE_PATH = "/jasperreports/utf/utfReport_page2.jasper";

	public UTFReportCreator(UTFReportRepository utfReportRepository, Date reportDate, String reportType,
			String reportContentType, String globalId) {
		// Only "bt" and "mt" are accepted, and the match is case-sensitive. A null reportType
		// throws NullPointerException from equals instead of this exception.
		if (!reportType.equals("bt") && !reportType.equals("mt"))
			throw new IllegalArgumentException("Tipo di report sconosciuto");
		this.utfReportRepository = utfReportRepository;
		this.reportDate = reportDate;
		this.reportType = reportType;
		this.reportContentType = reportContentType;
		this.globalId = globalId;
	}

	/**
	 * Ritorno il ContentType definito per il tipo file richiesto
	 */
	@Override
	public String getContentType() {
		return this.reportContentType;
	}

	@Override
	public void build(OutputStream reportOutputStream) throws Exception {
		logger.debug("Creazione report UTF");

		// prendo i dati (lista)
		List<UtfReportData> reportData = this.createDataForJasper(globalId, reportDate, reportType);

		// The template streams are opened only after the rows are gathered, so a repository
		// failure leaves nothing open.
		InputStream isPage1 = null;
		InputStream isPage2 = null;
		// getResourceAsStream returns null for a missing resource, and closeQuietly in the finally
		// block accepts null.
		try {
			isPage1 = UTFReportCreator.class.getResourceAsStream(JASPER_PAGE_1_FILE_PATH);
			isPage2 = UTFReportCreator.class.getResourceAsStream(JASPER_PAGE_2_FILE_PATH);

			// prendo i parametri
			@SuppressWarnings("rawtypes")
			Map parameters = this.createParameters(globalId, reportDate, reportType);

			logger.debug("Creo il report");
			// creo le pagine del report
			List<JasperPrint> reportPages = new LinkedList<>();
			// Page order in the list is page order in the output. The first page uses only
			// parameters, so it is filled from an empty data source, whose no-argument form yields
			// a single record. The second page iterates the daily rows.
			reportPages.add(JasperFillManager.fillReport(isPage1, parameters, new JREmptyDataSource()));
			reportPages.add(JasperFillManager.fillReport(isPage2, parameters, new JRBeanCollectionDataSource(reportData)));

			// The exporter type follows reportContentType, so the bytes written match what
			// getContentType reports.
			JRAbstractExporter exporter = JasperUtils.createExporter(reportContentType);
			exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, reportPages);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, reportOutputStream);
			exporter.exportReport();

		} finally {
			IOUtils.closeQuietly(isPage1);
			IOUtils.closeQuietly(isPage2);
		}

	}

	/**
	 * Creo i dati per JasperReport
	 * 
	 * @param globalId
	 * @param selectedDate
	 * @param selectedReportType
	 */
	private List<UtfReportData> createDataForJasper(String globalId, Date selectedDate, String selectedReportType) {
		logger.debug("Creo i dati per JasperReport");

		// calcolo del mese in date
		Calendar tmpCal = GregorianCalendar.getInstance();
		// Only the month of selectedDate matters here: the loop replaces the day, but every query
		// date keeps the time of day of selectedDate.
		tmpCal.setTime(selectedDate);
		int lastDay = tmpCal.getActualMaximum(Calendar.DAY_OF_MONTH);

		// creo i dataSource di JasperReport
		List<UtfReportData> reportData = new ArrayList<UtfReportData>();
		// dati mese precedente
		reportData.add(new UtfReportData(0));

		UtfReport dbData;
		List<UtfReport> dbDataList;
		// Row 0, added just before this loop with its day number only, stands for the previous
		// month. Then one row follows for each day up to the month's actual last day, so a 30-day
		// month yields 31 rows, and February yields 29 or 30.
		for (int i = 1; i <= lastDay; i++) {
			// selezione del giorno
			tmpCal.set(Calendar.DAY_OF_MONTH, i);

			// recupero dati dal DB
			logger.debug("Recupero dati dal db");
			dbDataList = utfReportRepository.findByGlobalIdAndReportDate(globalId, tmpCal.getTime());
			if (!dbDataList.isEmpty()) {
				// When the repository returns several records for a day, only the first is used.
				dbData = dbDataList.get(0);

				// For "bt", all three totals must be present, or the day gets a row with its
				// number only. For "mt", a missing plant total still gives a two-argument row,
				// with a null total. intValue() keeps only the integer part before it is wrapped
				// in a BigDecimal.
				if (selectedReportType.equals("bt")) {
					if ((dbData.getF1Total() == null) || (dbData.getF2Total() == null) || (dbData.getF3Total() == null))
						reportData.add(new UtfReportData(i));
					else
						reportData.add(new UtfReportData(i, new BigDecimal(dbData.getF1Total().intValue()),
								new BigDecimal(dbData.getF2Total().intValue()),
								new BigDecimal(dbData.getF3Total().intValue())));
				} else reportData.add(new UtfReportData(i, dbData.getPlantTotal() != null ? new BigDecimal(
						dbData.getPlantTotal().intValue()) : null));

			} else reportData.add(new UtfReportData(i));
		}
		return reportData;
	}

	/**
	 * Creo tutti i parametri per JasperReport
	 * 
	 * @param globalId
	 * @param selectedDate
	 * @param selectedReportType
	 * @throws FileNotFoundException
	 */
	@SuppressWarnings("rawtypes")
	private Map createParameters(String globalId, Date selectedDate, String selectedReportType)
			throws FileNotFoundException {
		logger.debug("Creo i parametri per JasperReport");
		Map parameters = new HashMap();

		// The logos go to Jasper as open streams read from the classpath, and a missing image puts
		// null under its key.
		parameters.put(LOGO_AGENZIA_DOGANE_JASPER_PARAM,
				UTFReportCreator.class.getResourceAsStream(LOGO_AGENZIA_DOGANE_PATH));
		parameters.put(LOGO_UNIONE_DOGANALE_JASPER_PARAM,
				UTFReportCreator.class.getResourceAsStream(LOGO_UNIONE_DOGANALE_PATH));

		// mese
		parameters.put(UTF_REPORT_MONTH, DateUtils.toDateTimeString(selectedDate, "MMMMM yyyy").toUpperCase());

		// calcolo ultimo giorno del mese precedente
		Calendar monthCal = GregorianCalendar.getInstance();
		// Setting day 1 and then subtracting one day lands on the last day of the previous month
		// and rolls the year back when needed. Any day in March gives the last day of February;
		// any day in January gives the last day of December of the year before.
		monthCal.setTime(selectedDate);
		monthCal.set(Calendar.DAY_OF_MONTH, 1);
		monthCal.add(Calendar.DAY_OF_MONTH, -1);

		// dati mese precedente
		// recupero dati dal DB
		List<UtfReport> previous = utfReportRepository.findByGlobalIdAndReportDate(globalId, monthCal.getTime());
		// With no record for that day, none of the column parameters is set. For "bt", the three
		// columns are set all together or not at all. For "mt", column 1 is always set once a
		// record exists, possibly to null.
		if (!previous.isEmpty()) {
			UtfReport report = previous.get(0);

			if (selectedReportType.equals("bt")) {
				if ((report.getF1Total() == null) || (report.getF2Total() == null) || (report.getF3Total() == null)) {
					// nessun parametro
				} else {
					parameters.put(UTF_PREVIOUS_MONTH_COLUMN_1, new BigDecimal(report.getF1Total().intValue()));
					parameters.put(UTF_PREVIOUS_MONTH_COLUMN_2, new BigDecimal(report.getF2Total().intValue()));
					parameters.put(UTF_PREVIOUS_MONTH_COLUMN_3, new BigDecimal(report.getF3Total().intValue()));
				}
			} else {
				BigDecimal plantTotal = null;
				if (report.getPlantTotal() != null) plantTotal = new BigDecimal(report.getPlantTotal().intValue());
				parameters.put(UTF_PREVIOUS_MONTH_COLUMN_1, plantTotal);
			}

		}

		return parameters;
	}

}
