package com.dranomex.weblogger.services.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dranomex.weblogger.JobTestHome;
import com.dranomex.weblogger.fileconfig.SQLCFG;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.logger.ServiceFactory;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.services.ServiceTestHome;

/**
 * SqlSender as the web app starts it (conf/sql.cfgd, SQLCFG.init,
 * ServiceFactory.initialServicesSchedule) with the POSTGRESQL connector: the program's own
 * PostgreSQL driver talks to an in-memory H2 database served by H2's PostgreSQL server on
 * 127.0.0.1, whose tables come from Functions.createPostGreSQLTablesScript as the UI makes them.
 */
public class SqlSenderTest {

	private static final int SERVICE_ID = 9;

	private Server pg;
	private Connection keeper;
	private SqlServiceConfiguration conf;

	@BeforeEach
	void setUp() throws Exception {
		ServiceTestHome.setUp(SqlSenderTest.class, "");
		JobTestHome.set("G_1_1", ReturnDataType.NUMERIC, 21.5);
		JobTestHome.set("G_1_2", ReturnDataType.BOOLEAN, Boolean.TRUE);
		keeper = DriverManager.getConnection("jdbc:h2:mem:sqlsender", "sa", "sa");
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
		conf.setDbName("mem:sqlsender");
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
}
