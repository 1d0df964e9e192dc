/*
 * Checks that the New DB protocol copies cells of SQL result sets into variables, using a fresh
 * in-memory H2 database as the device. The test creates and fills a table and points the device
 * config at the JDBC URL. It then polls four variables that share two queries, inserts a row and
 * polls again to see the %s query move on. The var helper fills in each variable's query, column
 * count and row/column cell, and the controller is shut down in a finally block.
 */
package com.dranomex.weblogger.protocol.newdb;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.newdb.schema.xmod.NewdbVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * New DB: each distinct query runs once per poll over JDBC (here an in-memory H2 database) and the
 * variables pick a cell by row and column; a query with %s continues, poll after poll, from the
 * first column of the last row it returned.
 */
public class NewdbProtocolTest {

	/**
	 * The query goes in twice: once through the generic helper as the variable's address and once
	 * with setQuery. The column count matches the select list, 3 for ID, CODE, DONE.
	 */
	private static NewdbVariable var(int id, String query, int columns, int row, int column, ReturnDataType type) {
		NewdbVariable v = ProtocolTestSupport.variable(new NewdbVariable(), id, query);
		v.setQuery(query);
		v.setColumnsCardinality(columns);
		v.setIndexRow(row);
		v.setIndexColumn(column);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void queryCellsReachTheVariables() throws Exception {
		// nanoTime gives each run its own database name. DB_CLOSE_DELAY=-1 keeps the in-memory
		// database alive even when no connection is open, so the controller's connections see the
		// table created here.
		String url = "jdbc:h2:mem:newdb" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
		try (Connection db = DriverManager.getConnection(url, "sa", "pw"); Statement st = db.createStatement()) {
			st.execute("CREATE TABLE ORDERS (ID INT PRIMARY KEY, CODE VARCHAR(20), DONE BOOLEAN)");
			st.execute("INSERT INTO ORDERS VALUES (1, 'A-1', FALSE), (2, 'B-2', TRUE)");
			Device device = ProtocolTestSupport.device(121, "newdb", null, null);
			device.getConfig().setPath(url);
			device.getConfig().setProtocolVersion("H2");
			device.getConfig().setUsername("sa");
			device.getConfig().setPassword(ProtocolTestSupport.storedPassword("pw"));
			ProtocolController pc = ProtocolTestSupport.controller("newdb", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			String all = "SELECT ID, CODE, DONE FROM ORDERS ORDER BY ID";
			String newer = "SELECT ID, CODE FROM ORDERS WHERE ID > %s ORDER BY ID";
			// Rows and columns count from 0: in the ordered result, row 1 column 1 is 'B-2' and
			// row 1 column 2 is TRUE. Var 4 asks for row 5 of a two-row result. On the first poll
			// var 3 gets ID 1, so its first %s value lets every row through.
			NewdbVariable[] vars = { var(1, all, 3, 1, 1, ReturnDataType.STRING), var(2, all, 3, 1, 2, ReturnDataType.BOOLEAN),
					var(3, newer, 2, 0, 0, ReturnDataType.NUMERIC), var(4, all, 3, 5, 0, ReturnDataType.NUMERIC) };
			try {
				Map<Integer, Object> values = ProtocolTestSupport.poll(pc, vars);
				assertEquals("B-2", values.get(1));
				assertEquals(Boolean.TRUE, values.get(2));
				assertEquals(new BigDecimal(1), values.get(3));
				// Only ids 1 to 3 come back, so an out-of-range row leaves no map entry at all
				// rather than a null.
				assertEquals(3, values.size()); // no row 5: no value
				// The first poll of the %s query returned IDs 1 and 2, so the next one substitutes
				// 2 and its row 0 becomes the newly inserted ID 3.
				st.execute("INSERT INTO ORDERS VALUES (3, 'C-3', FALSE)");
				// the %s query now starts after ID 2, the last one it returned
				assertEquals(new BigDecimal(3), ProtocolTestSupport.poll(pc, vars).get(3));
			} finally {
				// In finally, so the controller is stopped even when an assertion fails.
				pc.shutdown();
			}
		}
	}
}
