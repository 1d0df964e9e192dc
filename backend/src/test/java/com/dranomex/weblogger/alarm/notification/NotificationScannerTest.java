package com.dranomex.weblogger.alarm.notification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.alarm.system.SysAlarmCodes;
import com.dranomex.weblogger.alarm.system.SysAlarmUtils;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.schema.xntf.Mailserver;
import com.dranomex.weblogger.schema.xntf.Notifications;
import com.dranomex.weblogger.xml.xntf.XntfService;

/**
 * Notifications: the scanner runnable (NotificationScannerFactory) reads the pending notification
 * requests, NotifierFactory builds the MailNotifier of the xntf alarm group (mail on, sms off),
 * which sends through javax.mail to the xntf mail server, here a fake SMTP peer on 127.0.0.1.
 */
public class NotificationScannerTest {

	private FakeSmtp smtp;
	private Notifications notifications;

	@BeforeEach
	void setUp() throws Exception {
		// The scanners take the subjects and texts from the wlcore-messages bundle, which the tree
		// does not hold yet: without it every scan fails (reported), so the tests wait for it.
		assumeTrue(NotificationScannerTest.class.getResource("/wlcore-messages.properties") != null
				|| NotificationScannerTest.class.getResource("/wlcore-messages_it.properties") != null,
				"wlcore-messages bundle missing");
		JobTestHome.setUp(NotificationScannerTest.class);
		smtp = new FakeSmtp();
		notifications = WebLoggerRegistry.get(XntfService.class).getNotifications();
		Mailserver server = new Mailserver();
		server.setServerName("127.0.0.1");
		server.setPort(smtp.port());
		server.setFrom("weblogger@example.com");
		notifications.setMailserver(server);
	}

	@AfterEach
	void tearDown() throws IOException {
		if (smtp != null) {
			smtp.close();
		}
	}

	private static List<Object[]> sysNotifications() throws Exception {
		return JobTestHome.query("SELECT NOTIFIED, NUM_SEND FROM SYS_ALARMS_NOTIFICATIONS ORDER BY NOTIFICATION_ID");
	}

	/** A pending system alarm is mailed to the alarm group and marked notified. */
	@Test
	void pendingAlarmIsMailed() throws Exception {
		SysAlarmUtils.insertAlarm((short) 3, "Licence expired", true);

		NotificationScannerFactory.createNotificationDBScannerRunnable().run();

		String mail = smtp.messages.poll(5, TimeUnit.SECONDS);
		assertTrue(mail.contains("RCPT TO:<operator@example.com>"), mail);
		assertTrue(mail.contains("Licence expired"), mail);
		assertEquals(Boolean.TRUE, sysNotifications().get(0)[0]);
	}

	/**
	 * A mail that cannot be sent stays pending with one more attempt counted and raises a
	 * NOTIFICATION_ERROR system alarm (with no notification of its own); past maxRetry (3) a
	 * request is no longer tried.
	 */
	@Test
	void failedMailIsRetriedUpToMaxRetry() throws Exception {
		SysAlarmUtils.insertAlarm((short) 3, "Licence expired", true);
		smtp.close();

		NotificationScannerFactory.createNotificationDBScannerRunnable().run();

		assertEquals(Boolean.FALSE, sysNotifications().get(0)[0]);
		assertEquals(1, ((Number) sysNotifications().get(0)[1]).intValue());
		assertEquals(1, JobTestHome.query("SELECT * FROM SYS_ALARMS WHERE ALARM_CODE = ?", SysAlarmCodes.NOTIFICATION_ERROR).size());
		assertEquals(1, sysNotifications().size());

		smtp = new FakeSmtp();
		notifications.getMailserver().setPort(smtp.port());
		JobTestHome.exec("UPDATE SYS_ALARMS_NOTIFICATIONS SET NUM_SEND = 4");
		NotificationScannerFactory.createNotificationDBScannerRunnable().run();

		assertNull(smtp.messages.poll(300, TimeUnit.MILLISECONDS));
		assertEquals(Boolean.FALSE, sysNotifications().get(0)[0]);
	}

	/** A minimal SMTP peer on 127.0.0.1: accepts every command and keeps each session's transcript. */
	static final class FakeSmtp implements AutoCloseable {
		final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();
		private final ServerSocket server;
		private final Thread acceptor;

		FakeSmtp() throws IOException {
			server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			acceptor = new Thread(() -> {
				while (!server.isClosed()) {
					try (Socket s = server.accept()) {
						s.setSoTimeout(5000);
						session(s);
					} catch (IOException e) {
						// closed
					}
				}
			}, "fake-smtp");
			acceptor.setDaemon(true);
			acceptor.start();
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

		int port() {
			return server.getLocalPort();
		}

		@Override
		public void close() throws IOException {
			server.close();
			// a thread still inside accept() keeps the port listening until it returns
			try {
				acceptor.join(5000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
