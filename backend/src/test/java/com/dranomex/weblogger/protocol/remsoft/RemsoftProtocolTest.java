/*
 * Creates a SQLite database in a JUnit temporary directory and points a remsoft device at it. It
 * polls three variables that read columns of the first new row. A second row is inserted through
 * the same statement between polls. A third poll with no new rows must return nothing, which shows
 * the controller keeps the last id it read from one poll to the next.
 */
package com.dranomex.weblogger.protocol.remsoft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.remsoft.schema.xmod.RemsoftVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Remsoft: per table, one query for the rows whose id is above the last id read (here on a SQLite
 * file database); variables pick a column (with its declared type) of the n-th row; the next poll
 * only sees newer rows.
 */
public class RemsoftProtocolTest {

	/**
	 * Each variable reads table PIECES keyed by ID, at most 10 rows per query. command names the
	 * column, dataType is the type it is read as, and row 1 is the first row returned.
	 */
	private static RemsoftVariable var(int id, String column, String dataType, int row, ReturnDataType type) {
		RemsoftVariable v = ProtocolTestSupport.variable(new RemsoftVariable(), id, column);
		v.setTable("PIECES");
		v.setId("ID");
		v.setLimit(10);
		v.setCommand(column);
		v.setDataType(dataType);
		v.setRow(row);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void newRowsReachTheVariables(@TempDir Path dir) throws Exception {
		// The file sits under the temporary directory, so each run starts with an empty database.
		String url = "jdbc:sqlite:" + dir.resolve("remsoft.db");
		try (Connection db = DriverManager.getConnection(url); Statement st = db.createStatement()) {
			st.execute("CREATE TABLE PIECES (ID INT PRIMARY KEY, PART VARCHAR(20), WEIGHT DOUBLE, OK BOOLEAN)");
			st.execute("INSERT INTO PIECES VALUES (1, 'P-1', 1.25, 1)");
			Device device = ProtocolTestSupport.device(131, "remsoft", null, null);
			device.getConfig().setPath(url);
			device.getConfig().setProtocolVersion("SQLITE");
			device.getConfig().setUsername("sa");
			device.getConfig().setPassword(ProtocolTestSupport.storedPassword("pw"));
			ProtocolTestSupport.registerCatalog(device, new com.dranomex.weblogger.schema.xmod.Device());
			ProtocolController pc = ProtocolTestSupport.controller("remsoft", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			RemsoftVariable[] vars = { var(1, "PART", "String", 1, ReturnDataType.STRING),
					var(2, "WEIGHT", "Double", 1, ReturnDataType.NUMERIC), var(3, "OK", "Bool", 1, ReturnDataType.BOOLEAN) };
			try {
				Map<Integer, Object> values = ProtocolTestSupport.poll(pc, vars);
				assertEquals("P-1", values.get(1));
				// BigDecimal equality includes scale, so 1.25 must come back with two fraction
				// digits.
				assertEquals(new BigDecimal("1.25"), values.get(2));
				assertEquals(Boolean.TRUE, values.get(3));
				st.execute("INSERT INTO PIECES VALUES (2, 'P-2', 2.5, 0)");
				values = ProtocolTestSupport.poll(pc, vars);
				// Row 1 is now the row with ID 2, because the row with ID 1 was already read.
				assertEquals("P-2", values.get(1));
				assertEquals(Boolean.FALSE, values.get(3));
				// nothing newer: no values
				assertEquals(0, ProtocolTestSupport.poll(pc, vars).size());
			} finally {
				// Shutdown runs even when an assertion fails, and before the test's own connection
				// and statement are closed.
				pc.shutdown();
			}
		}
	}
}
