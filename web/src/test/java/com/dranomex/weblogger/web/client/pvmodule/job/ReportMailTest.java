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
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.schema.xntf.Mail;
import com.dranomex.weblogger.schema.xntf.Mailserver;
import com.dranomex.weblogger.web.client.WebTestHome;

/**
 * The mail step of the automatic report jobs (EnergyReportSendJob, UTFSendJob: ReportUtil.sendMail
 * with the report files named by ReportUtil.toSafeFileName), to a fake SMTP peer on 127.0.0.1.
 */
class ReportMailTest {

	private FakeSmtp smtp;

	@BeforeAll
	static void home() throws Exception {
		// the subject carries the plant name of weblogger.properties
		WebTestHome.setUp(ReportMailTest.class);
	}

	@BeforeEach
	void start() throws IOException {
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
		mail.setTo(" a@example.com; ;b@example.com ");
		mail.setCc("c@example.com");
		File report = new File(Files.createTempDirectory("reports").toFile(), ReportUtil.toSafeFileName("dailyReport_Impianto Sud/è.pdf"));
		Files.write(report.toPath(), "%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII));

		ReportUtil.sendMail(mailserver(), mail, "reports.automaticSend.energy.subject", Arrays.asList(report));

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
		assertEquals(null, smtp.messages.poll(300, TimeUnit.MILLISECONDS));
	}

	/** An SMTP peer on 127.0.0.1 that accepts every command and keeps each session's transcript. */
	static final class FakeSmtp implements AutoCloseable {
		final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		final ServerSocket server;

		FakeSmtp() throws IOException {
			server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			Thread t = new Thread(() -> {
				while (!server.isClosed()) {
					try (Socket s = server.accept()) {
						s.setSoTimeout(5000);
						session(s);
					} catch (IOException e) {
						// closed
					}
				}
			}, "fake-smtp");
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
				String cmd = line.toUpperCase();
				if (cmd.startsWith("DATA")) {
					reply(out, "354 go ahead");
					while ((line = in.readLine()) != null && !line.equals(".")) {
						transcript.append(line).append('\n');
					}
					reply(out, "250 queued");
				} else if (cmd.startsWith("QUIT")) {
					reply(out, "221 bye");
					break;
				} else {
					reply(out, "250 ok");
				}
			}
			messages.add(transcript.toString());
		}

		private static void reply(OutputStream out, String text) throws IOException {
			out.write((text + "\r\n").getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}

		@Override
		public void close() throws IOException {
			server.close();
		}
	}
}
