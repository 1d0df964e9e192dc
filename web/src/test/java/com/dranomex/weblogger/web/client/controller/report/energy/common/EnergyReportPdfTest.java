/*
 * Builds the multi-measure daily and multi-time monthly PDF energy reports and reads their text
 * back. Setup writes two virtual kWh counters into conf/weblogger.xvvar, registers the xvvar
 * service so it picks them up, and starts the Spring context the builders read from. Each test
 * logs counter readings and runs a builder through pdfPages, which renders the PDF into memory and
 * extracts each page's text with iText. It then looks for the expected energies, formatted the way
 * num formats them.
 */
package com.dranomex.weblogger.web.client.controller.report.energy.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.web.client.AppContext;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.controller.report.common.ReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.energy.multimeasure.JRMultiMeasureDailyEnergyReportBuilder;
import com.dranomex.weblogger.web.client.controller.report.energy.multitime.JRMultiTimeMonthlyEnergyReportBuilder;
import com.dranomex.weblogger.xml.LogDataHelper;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

/**
 * The multi-measure and multi-time PDF energy reports of the reports page and of the automatic send
 * (the graph page the build compiles and the DynamicJasper table template), built from counters
 * logged in LOG_DATA (two virtual energy counters in kWh).
 */
class EnergyReportPdfTest {

	private static final String LINE_1 = "G_TV1";
	private static final String LINE_2 = "G_TV2";
	private static AnnotationConfigApplicationContext ctx;

	/**
	 * Builds one xvvar element: a totalizing virtual counter in kWh that sums G_1_1 and is logged
	 * to the default group. Each counter gets its own globalId and variableId.
	 */
	private static String xvvar(String globalId, int id, String label) {
		return "<xvvar globalId=\"" + globalId + "\" variableId=\"" + id + "\" strategy=\"sum\" returnDataType=\"NUMERIC\" engUnit=\"kWh\" totalizer=\"true\" enabled=\"true\">"
				+ "<strategyParams><com:entry key=\"referencedGlobalIds\">G_1_1</com:entry></strategyParams>"
				+ "<label>" + label + "</label><dbLogging loggingGroup=\"default\" enabled=\"true\"/></xvvar>\n";
	}

	@BeforeAll
	static void setUp() throws Exception {
		Path home = WebTestHome.setUp(EnergyReportPdfTest.class);
		// two energy counters in kWh (virtual variables, summing G_1_1)
		Files.write(home.resolve("conf").resolve("weblogger.xvvar"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xvvars xmlns:com=\"http://www.vendor.example/schema/commons\">\n"
				+ xvvar(LINE_1, 1, "Line one") + xvvar(LINE_2, 2, "Line two")
				+ "</xvvars>\n").getBytes(StandardCharsets.UTF_8));
		// The service is registered only after the file is written, so it reads both counters.
		WebLoggerRegistry.register(XMLServiceFactory.newXvvarService());
		ctx = new AnnotationConfigApplicationContext(AppContext.class, WLWebClientPathUtil.class);
	}

	@AfterAll
	static void close() {
		ctx.close();
	}

	/**
	 * A day in March 2025, in local time.
	 */
	private static Date at(int day, int hour, int minute) {
		return new GregorianCalendar(2025, Calendar.MARCH, day, hour, minute).getTime();
	}

	private static void log(String globalId, Date when, double value) throws Exception {
		LogDataHelper.insertData(globalId, when, true, value, null, null);
	}

	/** The pages of the PDF the builder writes, as text, one string per page. */
	static String[] pdfPages(ReportBuilder builder) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		builder.build(os);
		byte[] pdf = os.toByteArray();
		// When the report.dump system property names a directory, the raw PDF is also saved there
		// as the builder's simple class name plus ".pdf", for inspection.
		String dump = System.getProperty("report.dump");
		if (dump != null) {
			Files.write(Paths.get(dump, builder.getClass().getSimpleName() + ".pdf"), pdf);
		}
		PdfReader reader = new PdfReader(pdf);
		String[] pages = new String[reader.getNumberOfPages()];
		for (int i = 0; i < pages.length; i++) {
			// iText numbers pages from 1, hence i + 1.
			pages[i] = PdfTextExtractor.getTextFromPage(reader, i + 1);
		}
		reader.close();
		return pages;
	}

	/**
	 * Two fixed decimals with grouping, so 21 becomes "21.00". The separators follow the default
	 * locale.
	 */
	private static String num(double value) {
		return new DecimalFormat("#,##0.00").format(value);
	}

	@Test
	void multiMeasureDailyReportHasAGraphPageAndATableWithOneColumnPerMeasure() throws Exception {
		// Readings at 23:00 on the 19th and 05:00 on the 20th give energies for the 20th of 31 −
		// 10 = 21 and 544 − 500 = 44.
		log(LINE_1, at(19, 23, 0), 10);
		log(LINE_1, at(20, 5, 0), 31);
		log(LINE_2, at(19, 23, 0), 500);
		log(LINE_2, at(20, 5, 0), 544);

		String[] pages = pdfPages(new JRMultiMeasureDailyEnergyReportBuilder(at(20, 0, 0), Arrays.asList(LINE_1, LINE_2), "application/pdf", true));

		// Two pages are expected, a graph and the table. The message joins the pages' text so a
		// failure shows what was rendered.
		assertEquals(2, pages.length, String.join("\n----\n", pages));
		String table = pages[1];
		// The table has one column per measure, labelled A and B.
		assertTrue(table.contains("A - ") && table.contains("B - "), table);
		assertTrue(table.contains(num(21)) && table.contains(num(44)), table);
	}

	@Test
	void multiTimeMonthlyReportComparesMonthsOfDifferentLength() throws Exception {
		// Month-end readings of 100, 128.25 and 200 give 28.25 for February and 71.75 for March,
		// across months of 28 and 31 days.
		log(LINE_2, new GregorianCalendar(2025, Calendar.JANUARY, 31, 22, 0).getTime(), 100);
		log(LINE_2, new GregorianCalendar(2025, Calendar.FEBRUARY, 28, 22, 0).getTime(), 128.25);
		log(LINE_2, at(31, 22, 0), 200);

		// The months are given by their first days.
		String[] pages = pdfPages(new JRMultiTimeMonthlyEnergyReportBuilder(
				Arrays.asList(new GregorianCalendar(2025, Calendar.FEBRUARY, 1).getTime(), at(1, 0, 0)), LINE_2, "application/pdf", false));

		// All pages are searched, because the test does not fix which page holds the table.
		String table = String.join("\n", pages);
		assertTrue(table.contains("Line two"), table);
		assertTrue(table.contains(num(28.25)) && table.contains(num(71.75)), table);
	}
}
