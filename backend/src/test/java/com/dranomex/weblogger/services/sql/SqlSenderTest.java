package com.dranomex.weblogger.services.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.VarAlarmsDAO;
import com.dranomex.weblogger.fileconfig.SQLCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.logger.ServiceFactory;
import com.dranomex.weblogger.model.entity.VarAlarms;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.services.ServiceTestHome;
import com.dranomex.weblogger.sql.SqlDirectLogger;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

/**
 * SqlSender as the web app starts it (conf/sql.cfgd, SQLCFG.init,
 * ServiceFactory.initialServicesSchedule) with the POSTGRESQL connector: the program's own
 * PostgreSQL driver talks to an in-memory H2 database served by H2's PostgreSQL server on
 * 127.0.0.1, whose tables come from Functions.createPostGreSQLTablesScript as the UI makes them.
 */
public class SqlSenderTest {

	private static final int SERVICE_ID = 9;

	static {
		// The test JVM runs with -ea: the PostgreSQL driver then turns the I/O error of a dropped
		// connection into an AssertionError instead of the SQLException the program gets.
		SqlSenderTest.class.getClassLoader().setPackageAssertionStatus("org.postgresql", false);
	}

	private Server pg;
	private Connection keeper;
	private SqlServiceConfiguration conf;

	@BeforeEach
	void setUp() throws Exception {
		ServiceTestHome.setUp(SqlSenderTest.class, "");
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 21.5);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE);
		String db = "mem:sqlsender" + System.nanoTime();
		keeper = DriverManager.getConnection("jdbc:h2:" + db, "sa", "sa");
		try (Statement st = keeper.createStatement()) {
			for (String sql : Functions.createPostGreSQLTablesScript("").split(";")) {
				if (!sql.trim().isEmpty()) {
					st.execute(sql);
				}
			}
		}
		pg = Server.createPgServer("-pgPort", String.valueOf(ServiceTestHome.freePort())).start();
		conf = new SqlServiceConfiguration(SERVICE_ID, ServiceType.SQL);
		conf.setConnector("POSTGRESQL");
		conf.setIpAddress("127.0.0.1");
		conf.setPort(pg.getPort());
		conf.setDbName(db);
		conf.setUsername("sa");
		conf.setPassword("sa");
		conf.setLogTimeDelay(200);
		conf.setOnlyStreaming(true);
		conf.setServiceEnabled(true);
		conf.setAuthorizationSet(ServiceTestHome.readables("SQL", "G_1_1", "G_1_2"));
	}

	@AfterEach
	void tearDown() throws Exception {
		ISCServiceSchedulator.get().notifyConfigDeleted(conf);
		SQLCFG.delete(SERVICE_ID);
		pg.stop();
		keeper.close();
	}

	private List<Object[]> rows() throws Exception {
		List<Object[]> rows = new ArrayList<>();
		try (Statement st = keeper.createStatement();
				ResultSet rs = st.executeQuery("SELECT DEVICE_ID, VARIABLE_ID, NUMERIC_VALUE, BOOLEAN_VALUE, QUALITY FROM LOG_DATA ORDER BY LOG_TIMESTAMP_UTC, VARIABLE_ID")) {
			while (rs.next()) {
				rows.add(new Object[] { rs.getInt(1), rs.getInt(2), rs.getObject(3), rs.getObject(4), rs.getBoolean(5) });
			}
		}
		return rows;
	}

	private void startService() throws Exception {
		SQLCFG.save(conf);
		SQLCFG.init();
		ServiceFactory.initialServicesSchedule();
	}

	private List<Object[]> waitRows(int count) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (rows().size() < count && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		return rows();
	}

	/**
	 * A reading is written once: later periods skip a variable whose value, quality and time
	 * did not change, and a new reading of one variable writes that variable only.
	 */
	@Test
	void onlyNewReadingsAreWritten() throws Exception {
		startService();
		assertEquals(2, waitRows(2).size());
		Thread.sleep(1000);
		assertEquals(2, rows().size(), "unchanged readings written again");

		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 30);
		List<Object[]> rows = waitRows(3);
		Thread.sleep(600);
		rows = rows();
		assertEquals(3, rows.size());
		assertEquals(1, rows.get(2)[1]);
		assertEquals(30.0, ((Number) rows.get(2)[2]).doubleValue());
	}

	/**
	 * A reading taken while the database is unreachable is kept and written once it is back (the
	 * sender tries to connect again every 10 s). The sender reaches the database through a
	 * loopback relay that the test cuts, as a network or server failure does.
	 */
	@Test
	void readingsTakenWhileTheDatabaseIsDownAreWrittenLater() throws Exception {
		try (Relay relay = new Relay(pg.getPort())) {
			conf.setPort(relay.port);
			startService();
			assertEquals(2, waitRows(2).size());

			relay.cut();
			// a new second: LOG_TIMESTAMP_UTC keeps whole seconds and is in the key
			Thread.sleep(1000);
			JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 30);
			Thread.sleep(1000);
			relay.resume();

			long deadline = System.currentTimeMillis() + 20000;
			while (rows().size() < 3 && System.currentTimeMillis() < deadline) {
				Thread.sleep(200);
			}
			List<Object[]> rows = rows();
			assertEquals(3, rows.size(), "the reading taken while the database was down was lost");
			assertEquals(30.0, ((Number) rows.get(2)[2]).doubleValue());
		}
	}

	/** TCP relay on 127.0.0.1 towards a local port; cut() drops every connection and refuses new ones. */
	private static final class Relay implements AutoCloseable {
		final int port;
		private final int target;
		private final List<Socket> sockets = new CopyOnWriteArrayList<>();
		private volatile ServerSocket server;

		Relay(int target) throws Exception {
			this.target = target;
			this.port = ServiceTestHome.freePort();
			resume();
		}

		void resume() throws Exception {
			ServerSocket s = new ServerSocket();
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			server = s;
			Thread t = new Thread(() -> {
				while (!s.isClosed()) {
					try {
						Socket in = s.accept();
						Socket out = new Socket(InetAddress.getLoopbackAddress(), target);
						sockets.add(in);
						sockets.add(out);
						pump(in, out);
						pump(out, in);
					} catch (Exception e) {
						// closed
					}
				}
			});
			t.setDaemon(true);
			t.start();
		}

		private void pump(Socket from, Socket to) {
			Thread t = new Thread(() -> {
				byte[] buf = new byte[8192];
				try {
					int n;
					while ((n = from.getInputStream().read(buf)) > 0) {
						to.getOutputStream().write(buf, 0, n);
					}
				} catch (Exception e) {
					// closed
				}
				try {
					from.close();
					to.close();
				} catch (Exception e) {
					// closed
				}
			});
			t.setDaemon(true);
			t.start();
		}

		void cut() throws Exception {
			server.close();
			for (Socket s : sockets) {
				s.close();
			}
			sockets.clear();
		}

		@Override
		public void close() throws Exception {
			cut();
		}
	}

	/**
	 * An alarm of a variable the service may send is copied from the local alarms into the remote
	 * VAR_ALARMS (alarms and events go every 30 s, the first time 30 s after the start).
	 */
	@Test
	void alarmReachesTheDatabase() throws Exception {
		WebLoggerRegistry.get(AuthorizationsService.class).setAlarmableVariable(conf.getAuthorizationSet(), "G_1_1", true);
		VarAlarms alarm = new VarAlarms();
		alarm.setXvarAlarmId((short) 1);
		alarm.setEventTimestamp(new Date());
		alarm.setGlobalId("G_1_1");
		alarm.setDeviceDesc("Oven");
		alarm.setAlarmState(true);
		alarm.setAlarmDesc("too hot");
		long pk = VarAlarmsDAO.insertAlarm(alarm);
		startService();

		List<Object[]> alarms = new ArrayList<>();
		long deadline = System.currentTimeMillis() + 45000;
		while (alarms.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(500);
			alarms.clear();
			try (Statement st = keeper.createStatement(); ResultSet rs = st.executeQuery("SELECT ALARM_PK, MSG FROM VAR_ALARMS")) {
				while (rs.next()) {
					alarms.add(new Object[] { rs.getLong(1), rs.getString(2) });
				}
			}
		}
		assertEquals(1, alarms.size(), "no alarm in the remote VAR_ALARMS");
		assertEquals(pk, alarms.get(0)[0]);
		assertEquals("Oven - too hot", alarms.get(0)[1]);
	}

	/**
	 * The direct SQL logger does not show a period as sent when the database refuses its batch:
	 * the second period sends the same unchanged readings again, whose key is already there.
	 */
	@Test
	void refusedBatchIsNotShownAsSent() throws Exception {
		SqlDirectLogger direct = new SqlDirectLogger(conf);
		try {
			direct.run();
			assertEquals(2, rows().size());
			direct.run();
			assertEquals(Boolean.FALSE, StatusAppender.getInstance().getStatus("SQL_STATUS_" + SERVICE_ID));
		} finally {
			direct.dispose();
		}
	}

	/** The readable variables are written into the remote LOG_DATA with their values and quality. */
	@Test
	void logDataReachesTheDatabase() throws Exception {
		startService();

		long deadline = System.currentTimeMillis() + 10000;
		while (rows().size() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		List<Object[]> rows = rows();
		assertTrue(rows.size() >= 2, "no rows in the remote LOG_DATA");
		assertEquals(1, rows.get(0)[1]);
		assertEquals(21.5, ((Number) rows.get(0)[2]).doubleValue());
		assertEquals(2, rows.get(1)[1]);
		assertEquals(Boolean.TRUE, rows.get(1)[3]);
		assertEquals(true, rows.get(1)[4]);
	}

	/**
	 * A reading without a value (a failed read) is written with no value: it takes no other row's
	 * value and, first in the batch, does not make the whole batch fail.
	 */
	@Test
	void readingWithoutValueIsWrittenWithNoValue() throws Exception {
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, null, false);
		startService();
		List<Object[]> rows = waitRows(2);
		assertEquals(2, rows.size());
		assertEquals(2, rows.get(1)[1]);
		assertNull(rows.get(1)[2]);
		assertEquals(false, rows.get(1)[4]);
	}
}
