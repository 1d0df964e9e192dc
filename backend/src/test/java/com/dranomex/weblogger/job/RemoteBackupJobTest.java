package com.dranomex.weblogger.job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.LogDataDAO;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.services.ServiceTestHome;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

/**
 * RemoteBackupJob as the web app's scheduler runs it (doJob): with the FTP backup enabled the
 * backup built by BackupBuilder is uploaded to an Apache FtpServer on 127.0.0.1 and removed
 * locally; a failed upload raises system alarm 6. With the log data enabled, LOG_DATA.csv in the
 * archive holds the rows logged since the backup's start time.
 */
public class RemoteBackupJobTest {

	private FtpServer ftp;
	private Path ftpRoot;
	private Path home;
	private int port;
	/** the FTP user may not write (the server refuses every upload) */
	private boolean readOnly;

	/** @param logData the weblogger.properties entries of the log data backup (none: not backed up) */
	private void setUp(boolean serverUp, String... logData) throws Exception {
		port = ServiceTestHome.freePort();
		List<String> properties = new ArrayList<>(Arrays.asList("remoteBackup.ftp.enable=true",
				"remoteBackup.ftp.enableLogData=" + (logData.length > 0), "remoteBackup.ftp.serverName=127.0.0.1", "remoteBackup.ftp.port=" + port,
				"remoteBackup.ftp.username=backup", "remoteBackup.ftp.password=" + PropertiesEncryptor.getInstance().encrypt("<FTP_PASSWORD>")));
		properties.addAll(Arrays.asList(logData));
		home = ServiceTestHome.setUp(RemoteBackupJobTest.class, "", properties.toArray(new String[0]));
		// a home with no devices: the xmod catalog of the test devices cannot be loaded here, and the
		// backup's data description reads it
		Files.write(home.resolve("conf").resolve("weblogger.xcfg"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xcfg:settings xmlns:xcfg=\"http://www.dranomex.com/schema/xcfg\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<xcfg:ports><xcfg:port xsi:type=\"xcfg:simulation\" portId=\"1\" timeout=\"1000\" retries=\"1\" pollDelayTime=\"1000\"/></xcfg:ports>"
				+ "<xcfg:deviceList/></xcfg:settings>\n").getBytes(StandardCharsets.UTF_8));
		Files.write(home.resolve("conf").resolve("weblogger.xvar"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<xvar:itemList xmlns:xvar=\"http://www.dranomex.com/schema/xvar\"/>\n").getBytes(StandardCharsets.UTF_8));
		WebLoggerRegistry.register(XMLServiceFactory.newXcfgService());
		WebLoggerRegistry.register(XMLServiceFactory.newXvarService(WebLoggerRegistry.get(XcfgService.class)));
		ftpRoot = Files.createTempDirectory("ftproot");
		if (serverUp) {
			startServer();
		}
	}

	private void startServer() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("backup");
		user.setPassword("<FTP_PASSWORD>");
		user.setHomeDirectory(ftpRoot.toString());
		List<Authority> auth = new ArrayList<>();
		if (!readOnly) {
			auth.add(new WritePermission());
		}
		user.setAuthorities(auth);
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
	}

	@AfterEach
	void tearDown() {
		if (ftp != null) {
			ftp.stop();
		}
	}

	private String[] backupDir() {
		String[] names = home.resolve("backup").toFile().list((d, n) -> new java.io.File(d, n).isFile());
		return names == null ? new String[0] : names;
	}

	/** The backup archive reaches the FTP server and leaves the local backup folder. */
	@Test
	void backupIsUploaded() throws Exception {
		setUp(true);
		new RemoteBackupJob().doJob();

		String[] uploaded = ftpRoot.toFile().list();
		assertTrue(Arrays.stream(uploaded).anyMatch(n -> n.endsWith(".zip")), "no archive uploaded: " + Arrays.toString(uploaded));
		assertEquals(0, backupDir().length, "left locally: " + Arrays.toString(backupDir()));
		assertEquals(0, JobTestHome.query("SELECT * FROM SYS_ALARMS").size());
	}

	/** With the FTP server unreachable the job raises system alarm 6 (transfer failed). */
	@Test
	void unreachableServerRaisesAlarm() throws Exception {
		setUp(false);
		new RemoteBackupJob().doJob();

		List<Object[]> alarms = JobTestHome.query("SELECT ALARM_CODE FROM SYS_ALARMS");
		assertEquals(1, alarms.size());
		assertEquals(6, ((Number) alarms.get(0)[0]).intValue());
	}

	/** An upload the FTP server refuses is a failed transfer too: the job raises system alarm 6. */
	@Test
	void refusedUploadRaisesAlarm() throws Exception {
		readOnly = true;
		setUp(true);
		new RemoteBackupJob().doJob();

		List<Object[]> alarms = JobTestHome.query("SELECT ALARM_CODE FROM SYS_ALARMS");
		assertEquals(1, alarms.size());
		assertEquals(6, ((Number) alarms.get(0)[0]).intValue());
	}

	/**
	 * With a start time and no backup yet, the first backup holds every row logged at or after the
	 * start time (24 here) and none of the rows before it.
	 */
	@Test
	void logDataFromTheStartTime() throws Exception {
		long start = System.currentTimeMillis() - 3600000L;
		setUp(true, "remoteBackup.ftp.starttime=" + start);
		for (int i = 1; i <= 3; i++) {
			LogDataDAO.insertData(1, 1, new Date(start - 60000L * i), true, new BigDecimal(-i), null, null);
		}
		for (int i = 0; i < 24; i++) {
			LogDataDAO.insertData(1, 1, new Date(start + 60000L * i), true, new BigDecimal(i), null, null);
		}
		new RemoteBackupJob().doJob();

		// a header line, then one line a row
		assertEquals(1 + 24, logDataLines());
	}

	/** The rows of a backup whose upload failed go in the next backup. */
	@Test
	void logDataOfAFailedUploadGoesInTheNextBackup() throws Exception {
		long start = System.currentTimeMillis() - 3600000L;
		setUp(false, "remoteBackup.ftp.starttime=" + start);
		for (int i = 0; i < 24; i++) {
			LogDataDAO.insertData(1, 1, new Date(start + 60000L * i), true, new BigDecimal(i), null, null);
		}
		new RemoteBackupJob().doJob();
		startServer();
		new RemoteBackupJob().doJob();

		assertEquals(1 + 24, logDataLines());
	}

	/** The lines of LOG_DATA.csv in the backup archive on the FTP server. */
	private long logDataLines() throws Exception {
		String archive = Arrays.stream(ftpRoot.toFile().list()).filter(n -> n.endsWith(".zip")).findFirst().get();
		try (ZipFile zip = new ZipFile(ftpRoot.resolve(archive).toFile())) {
			ZipEntry csv = zip.stream().filter(e -> e.getName().endsWith("LOG_DATA.csv")).findFirst().get();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(zip.getInputStream(csv), StandardCharsets.UTF_8))) {
				return in.lines().count();
			}
		}
	}
}
