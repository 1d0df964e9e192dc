/*
 * Points a Lasit controller at an in-memory H2 table and polls three variables that share one
 * query. The ORDER BY ID DESC query puts the newest row first. Each variable's idx indexes the
 * flattened list of all rows. The table is changed between polls, which shows that the query runs
 * again on every poll.
 */
package com.dranomex.weblogger.protocol.lasit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.lasit.schema.xmod.LasitVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Lasit marking lasers log to a database: the variables sharing one query each name a column, the
 * rows are read as one flat list (row by row, one value per such variable) and idx picks the value.
 * The query runs once per poll, so a new poll sees new rows.
 */
public class LasitProtocolTest {

	/**
	 * All three variables carry the same query text, so they share its result list.
	 */
	private static LasitVariable var(int id, String column, int idx, ReturnDataType type) {
		LasitVariable v = ProtocolTestSupport.variable(new LasitVariable(), id, column);
		v.setCommand("SELECT ID, TEMP, CODE FROM MARKS ORDER BY ID DESC");
		v.setColomnName(column);
		v.setIdx(idx);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void queryRowsAreSpreadOverTheVariables() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after a connection closes, so the
		// controller's own connection sees the table this connection builds.
		String url = "jdbc:h2:mem:lasitprotocoltest;DB_CLOSE_DELAY=-1";
		try (Connection db = DriverManager.getConnection(url); Statement st = db.createStatement()) {
			st.execute("CREATE TABLE MARKS(ID INT PRIMARY KEY, TEMP DECIMAL(6,2), CODE VARCHAR(20))");
			st.execute("INSERT INTO MARKS VALUES (1, 30.25, 'A-1'), (2, 31.50, 'A-2')");

			// No address or port is given, because the JDBC url set as the path locates the
			// database.
			Device device = ProtocolTestSupport.device(14, "lasit", null, null);
			device.getConfig().setPath(url);
			device.getConfig().setProtocolVersion("SQLITE"); // driver class present; the url picks H2
			ProtocolTestSupport.registerCatalog(device, new com.dranomex.weblogger.schema.xmod.Device());
			ProtocolController pc = ProtocolTestSupport.controller("lasit", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			LasitVariable lastId = var(1, "ID", 0, ReturnDataType.NUMERIC);
			LasitVariable lastTemp = var(2, "TEMP", 1, ReturnDataType.NUMERIC);
			// With rows 2 and then 1, the flat list is [2, 31.50, A-2, 1, 30.25, A-1], so idx 5 is
			// the older row's CODE, A-1.
			LasitVariable previousCode = var(3, "CODE", 5, ReturnDataType.STRING);
			try {
				// idx 0 and 1 pick the newest row's ID and TEMP, and BigDecimal keeps TEMP's scale
				// as 31.50.
				assertEquals(Map.of(1, new BigDecimal("2"), 2, new BigDecimal("31.50"), 3, "A-1"),
						ProtocolTestSupport.poll(pc, lastId, lastTemp, previousCode));
				st.execute("INSERT INTO MARKS VALUES (3, 29.75, 'A-3')");
				// Row 3 now comes first, so the list is [3, 29.75, A-3, 2, 31.50, A-2, ...] and
				// idx 5 becomes A-2.
				assertEquals(Map.of(1, new BigDecimal("3"), 2, new BigDecimal("29.75"), 3, "A-2"),
						ProtocolTestSupport.poll(pc, lastId, lastTemp, previousCode));
			} finally {
				pc.shutdown();
			}
		}
	}
}
