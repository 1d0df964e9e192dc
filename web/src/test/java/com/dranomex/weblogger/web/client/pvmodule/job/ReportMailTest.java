/*
 * Tests the mail step of the automatic report jobs against a fake SMTP peer, and runs both jobs
 * end to end. Setup writes the virtual energy counter and the fiscal energy counter into
 * conf/weblogger.xvvar and registers the xvvar service. It writes one enabled daily report for the
 * counter into conf/reports.xml, then starts a context with the JPA beans, the XML DAOs and the
 * two jobs. The job tests point the general notification group at the current peer, run doJob,
 * take the session transcript from the queue and decode the attached PDF to check the computed
 * figure.
 */
package com.dranomex.weblogger.web.client.pvmodule.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xntf.Mail;
import com.dranomex.weblogger.schema.xntf.Mailserver;
import com.dranomex.weblogger.schema.xntf.Notifications;
import com.dranomex.weblogger.web.client.AppContext;
import com.dranomex.weblogger.web.client.WebTestHome;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.jaxb.JAXBPersistManager;
import com.dranomex.weblogger.web.client.jaxb.XMLDAOFactory;
import com.dranomex.weblogger.web.client.pvmodule.util.UTFJobUtil;
import com.dranomex.weblogger.web.client.virtualvars.FiscalEnergy;
import com.dranomex.weblogger.xml.LogDataHelper;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xntf.XntfService;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

/**
 * The mail step of the automatic report jobs (EnergyReportSendJob, UTFSendJob: ReportUtil.sendMail
 * with the report files named by ReportUtil.toSafeFileName), to a fake SMTP peer on 127.0.0.1; and
 * the two jobs themselves, which build the PDF reports from stored data and mail them: an energy
 * counter (virtual variable G_TV1) logged in LOG_DATA with a daily report in conf/reports.xml, and
 * the fiscal energy G_TV8 with its total reading and one UTF_REPORT row.
 */
class ReportMailTest {

	private static final String COUNTER = "G_TV1";
	/**
	 * The fiscal energy's global id, as FiscalEnergy defines it.
	 */
	private static final String FISCAL = FiscalEnergy.GLOBAL_ID;

	private static AnnotationConfigApplicationContext ctx;
	/**
	 * Replaced before and closed after every test, so each test sees only its own sessions.
	 */
	private FakeSmtp smtp;

	/** The beans of applicationContext.xml that the two jobs use. */
	@Configuration
	static class JobContext {
		@Bean
		Jaxb2Marshaller jaxb2Marshaller() {
			Jaxb2Marshaller m = new Jaxb2Marshaller();
			m.setContextPaths("com.dranomex.weblogger.web.client.schema.iasynoptic", "com.dranomex.weblogger.web.client.schema.reports");
			return m;
		}

		@Bean
		XMLDAOFactory xmlDaoFactory() {
			JAXBPersistManager pm = new JAXBPersistManager();
			pm.setMarshaller(jaxb2Marshaller());
			pm.setUnmarshaller(jaxb2Marshaller());
			XMLDAOFactory f = new XMLDAOFactory();
			f.setJaxbPersistManager(pm);
			return f;
		}

		@Bean
		PropertiesConfiguration wlWebclientUserProperties() {
			PropertiesConfiguration p = new PropertiesConfiguration();
			// utfReportSend is switched on for the UTF job test.
			p.setProperty("utfReportSend", true);
			return p;
		}
	}

	@BeforeAll
	static void home() throws Exception {
		// the subject carries the plant name of weblogger.properties
		Path home = WebTestHome.setUp(ReportMailTest.class);
		Files.write(home.resolve("conf").resolve("weblogger.xvvar"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xvvars xmlns:com=\"http://www.vendor.example/schema/commons\">\n"
				+ xvvar(COUNTER, 1, "Line one") + xvvar(FISCAL, FiscalEnergy.VARIABLE_ID, "Fiscal counter")
				+ "</xvvars>\n").getBytes(StandardCharsets.UTF_8));
		// The service is registered after the file is written, so both counters are known.
		WebLoggerRegistry.register(XMLServiceFactory.newXvvarService());
		// One enabled daily single-measure report named "Line one"; its name gives the attachment
		// dailyReport_Line_one.pdf.
		Files.write(home.resolve("conf").resolve("reports.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<reports:reportList xmlns:reports=\"http://www.dranomex.com/schema/web/reports\">"
				+ "<reports:report name=\"Line one\" type=\"singleMeasure\" frequency=\"daily\" globalIds=\"" + COUNTER + "\" enabled=\"true\"/>"
				+ "</reports:reportList>\n").getBytes(StandardCharsets.UTF_8));
		ctx = new AnnotationConfigApplicationContext(WebTestHome.JpaConfig.class, JobContext.class, AppContext.class,
				WLWebClientPathUtil.class, UTFJobUtil.class, EnergyReportSendJob.class, UTFSendJob.class);
	}

	@AfterAll
	static void close() {
		ctx.close();
	}

	private static String xvvar(String globalId, int id, String label) {
		return "<xvvar globalId=\"" + globalId + "\" variableId=\"" + id + "\" strategy=\"sum\" returnDataType=\"NUMERIC\" engUnit=\"kWh\" totalizer=\"true\" enabled=\"true\">"
				+ "<strategyParams><com:entry key=\"referencedGlobalIds\">G_1_1</com:entry></strategyParams>"
				+ "<label>" + label + "</label><dbLogging loggingGroup=\"default\" enabled=\"true\"/></xvvar>\n";
	}

	/** The jobs mail through the general group of the notification settings. */
	private void mailToGeneralGroup() {
		// Changes the registered notification settings in place, where the jobs read them. It is
		// repeated in each job test because the SMTP port changes from test to test.
		Notifications notifications = WebLoggerRegistry.get(XntfService.class).getNotifications();
		notifications.setMailserver(mailserver());
		Mail mail = new Mail();
		mail.setEnabled(true);
		mail.setTo("plant@example.com");
		notifications.getGroups().getGeneralGroup().setMail(mail);
	}

	/** The text of the PDF attached under the given file name in an SMTP transcript. */
	private static String attachedPdfText(String session, String fileName) throws IOException {
		// The transcript joins lines with \n. The part body therefore starts after the first blank
		// line following the filename header and ends at the next line that opens with the MIME
		// boundary "--".
		int at = session.indexOf("filename=" + fileName);
		assertTrue(at >= 0, session);
		int start = session.indexOf("\n\n", at) + 2;
		int end = session.indexOf("\n--", start);
		// The MIME decoder tolerates the line breaks inside the base64 body.
		byte[] pdf = Base64.getMimeDecoder().decode(session.substring(start, end));
		PdfReader reader = new PdfReader(pdf);
		StringBuilder text = new StringBuilder();
		for (int i = 1; i <= reader.getNumberOfPages(); i++) {
			text.append(PdfTextExtractor.getTextFromPage(reader, i)).append('\n');
		}
		reader.close();
		return text.toString();
	}

	@BeforeEach
	void start() throws IOException {
		// mailserver() reads this peer's port, so it must be called after this runs.
		smtp = new FakeSmtp();
	}

	@AfterEach
	void stop() throws IOException {
		smtp.close();
	}

	private Mailserver mailserver() {
		Mailserver server = new Mailserver();
		server.setServerName("127.0.0.1");
		server.setPort(smtp.server.getLocalPort());
		server.setUseSSL(false);
		server.setFrom("logger@example.com");
		return server;
	}

	@Test
	void reportsAreMailedAsAttachmentsToEveryRecipient() throws Exception {
		Mail mail = new Mail();
		mail.setEnabled(true);
		// The list is separated by semicolons and holds spaces around addresses and an empty
		// entry. Together with the cc, only the three real addresses may become RCPT TO lines.
		mail.setTo(" a@example.com; ;b@example.com ");
		mail.setCc("c@example.com");
		// toSafeFileName replaces the space, the slash and the accented letter each with an
		// underscore, so "Impianto Sud/è" becomes "Impianto_Sud__".
		File report = new File(Files.createTempDirectory("reports").toFile(), ReportUtil.toSafeFileName("dailyReport_Impianto Sud/è.pdf"));
		// Not a real PDF; only its bytes are attached.
		Files.write(report.toPath(), "%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII));

		ReportUtil.sendMail(mailserver(), mail, "reports.automaticSend.energy.subject", Arrays.asList(report));

		// The peer queues a transcript only when its session ends, on its own thread, so the test
		// waits for it.
		String session = smtp.messages.poll(5, TimeUnit.SECONDS);
		assertNotNull(session, "no mail reached the SMTP peer");
		assertEquals("dailyReport_Impianto_Sud__.pdf", report.getName());
		assertTrue(session.contains("MAIL FROM:<logger@example.com>"), session);
		for (String rcpt : new String[] { "a@example.com", "b@example.com", "c@example.com" }) {
			assertTrue(session.contains("RCPT TO:<" + rcpt + ">"), session);
		}
		assertTrue(session.contains("filename=dailyReport_Impianto_Sud__.pdf"), session);
		assertTrue(session.contains("application/pdf"), session);
	}

	@Test
	void noReportNoMail() throws Exception {
		Mail mail = new Mail();
		mail.setEnabled(true);
		mail.setTo("a@example.com");
		ReportUtil.sendMail(mailserver(), mail, "reports.automaticSend.utf.subject", Arrays.<File>asList());
		// An empty file list must send nothing: no session arrives within 300 ms.
		assertEquals(null, smtp.messages.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	void energyReportSendJobMailsYesterdaysReportOfTheStoredReadings() throws Exception {
		mailToGeneralGroup();
		// Readings of 100 at 23:30 the day before yesterday and 142.5 at 10:30 yesterday give 42.5
		// as yesterday's energy.
		Calendar yesterday = GregorianCalendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 10);
		yesterday.set(Calendar.MINUTE, 30);
		Calendar before = (Calendar) yesterday.clone();
		before.add(Calendar.DAY_OF_MONTH, -1);
		before.set(Calendar.HOUR_OF_DAY, 23);
		LogDataHelper.insertData(COUNTER, before.getTime(), true, 100d, null, null);
		LogDataHelper.insertData(COUNTER, yesterday.getTime(), true, 142.5d, null, null);

		ctx.getBean(EnergyReportSendJob.class).doJob();

		// A longer wait, because the job builds the PDF before mailing.
		String session = smtp.messages.poll(30, TimeUnit.SECONDS);
		assertNotNull(session, "no mail reached the SMTP peer");
		assertTrue(session.contains("RCPT TO:<plant@example.com>"), session);
		String report = attachedPdfText(session, "dailyReport_Line_one.pdf");
		// 42.5 formatted with two decimals, such as "42.50" in an English locale.
		assertTrue(report.contains(new DecimalFormat("#,##0.00").format(42.5)), report);
	}

	@Test
	void utfSendJobMailsTheMonthlyUtfReportOfTheFiscalEnergy() throws Exception {
		mailToGeneralGroup();
		Calendar first = GregorianCalendar.getInstance();
		// The first day of the month the job reports on.
		first.setTime(ReportUtil.getMonthToReport());
		first.set(Calendar.DAY_OF_MONTH, 1);
		java.sql.Date day1 = new java.sql.Date(first.getTimeInMillis());
		// The fiscal counter's total reading at the start of that month.
		WebTestHome.exec("INSERT INTO ENERGY_READINGS(GLOBAL_ID, LTOT, LDATE) VALUES (?, 1500, ?)", FISCAL, new Timestamp(first.getTimeInMillis()));
		// The plant total of the UTF row, which the report is expected to print.
		WebTestHome.exec("INSERT INTO UTF_REPORT(GLOBAL_ID, REPORT_DATE, PLANT_TOTAL, READING_DATE) VALUES (?, ?, 98765, ?)", FISCAL, day1, day1);

		ctx.getBean(UTFSendJob.class).doJob();

		String session = smtp.messages.poll(30, TimeUnit.SECONDS);
		assertNotNull(session, "no mail reached the SMTP peer");
		String report = attachedPdfText(session, "utfReport_Fiscal_counter.pdf");
		// Printed with grouping and no decimals, such as "98,765" in an English locale.
		assertTrue(report.contains(new DecimalFormat("#,##0").format(98765)), report);
	}

	/** An SMTP peer on 127.0.0.1 that accepts every command and keeps each session's transcript. */
	static final class FakeSmtp implements AutoCloseable {
		/**
		 * One transcript per session, handed from the server thread to the test.
		 */
		final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		final ServerSocket server;

		FakeSmtp() throws IOException {
			// Port 0 picks a free port. The socket is bound to loopback only, with a backlog of 5.
			server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			Thread t = new Thread(() -> {
				// Closing the socket makes accept throw. The exception is swallowed, and the loop
				// ends because isClosed is then true.
				while (!server.isClosed()) {
					try (Socket s = server.accept()) {
						// A client that stops talking fails the read after 5 seconds, and that
						// session's transcript is then dropped, not queued.
						s.setSoTimeout(5000);
						session(s);
					} catch (IOException e) {
						// closed
					}
				}
			}, "fake-smtp");
			// A daemon thread, so it never keeps the JVM alive.
			t.setDaemon(true);
			t.start();
		}

		private void session(Socket s) throws IOException {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
			OutputStream out = s.getOutputStream();
			StringBuilder transcript = new StringBuilder();
			reply(out, "220 localhost ESMTP");
			String line;
			while ((line = in.readLine()) != null) {
				transcript.append(line).append('\n');
				// Commands are matched case-insensitively.
				String cmd = line.toUpperCase();
				if (cmd.startsWith("DATA")) {
					reply(out, "354 go ahead");
					// After DATA, every line up to the lone "." is message content, recorded for
					// the attachment checks.
					while ((line = in.readLine()) != null && !line.equals(".")) {
						transcript.append(line).append('\n');
					}
					reply(out, "250 queued");
				} else if (cmd.startsWith("QUIT")) {
					reply(out, "221 bye");
					// QUIT ends the session. A client that simply disconnects ends it too, through
					// readLine returning null, and both paths queue the transcript.
					break;
				} else {
					reply(out, "250 ok");
				}
			}
			messages.add(transcript.toString());
		}

		private static void reply(OutputStream out, String text) throws IOException {
			// SMTP lines end with CRLF.
			out.write((text + "\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}

		@Override
		public void close() throws IOException {
			server.close();
		}
	}
}
