/*
 * Checks the db controller against an in-memory H2 database. The test creates schema PLANT with
 * table MEAS, points the device path at the JDBC url, and names the schema through an xmod
 * additional parameter called "database". Three polls on one controller show the incremental
 * reading. The first returns the newest rows, the second returns nothing because no id is above
 * the highest one read, and after a third row is inserted only that row is read. The JDBC
 * connection stays open for the whole test.
 */
package com.dranomex.weblogger.protocol.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.db.schema.xmod.DbVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.schema.xmod.AdditionalParameters;
import com.dranomex.weblogger.schema.xmod.Parameter;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The db job reads the newest rows of a table (database name from the xmod's first additional
 * parameter) and remembers the highest id read, so each poll only returns rows added since.
 */
public class DbProtocolTest {

	/**
	 * Every variable reads table MEAS keyed by column ID, at most 5 rows. The row number picks
	 * which of the rows read supplies the value, row 1 being the newest.
	 */
	private static DbVariable var(int id, String column, String dataType, int row, ReturnDataType type) {
		DbVariable v = ProtocolTestSupport.variable(new DbVariable(), id, column);
		v.setTable("MEAS");
		v.setId("ID");
		v.setLimit(5);
		v.setCommand(column);
		v.setDataType(dataType);
		v.setRow(row);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void newestRowsAreReadOnce() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after connections close, so the
		// controller's own connections see the rows made here.
		String url = "jdbc:h2:mem:dbprotocoltest;DB_CLOSE_DELAY=-1";
		try (Connection db = DriverManager.getConnection(url); Statement st = db.createStatement()) {
			st.execute("CREATE SCHEMA PLANT");
			st.execute("CREATE TABLE PLANT.MEAS(ID INT PRIMARY KEY, TEMP DOUBLE, NAME VARCHAR(20))");
			st.execute("INSERT INTO PLANT.MEAS VALUES (1, 20.5, 'first'), (2, 21.25, 'second')");

			Device device = ProtocolTestSupport.device(4, "db", null, null);
			device.getConfig().setPath(url);
			device.getConfig().setProtocolVersion("MYSQL");
			com.dranomex.weblogger.schema.xmod.Device xmod = new com.dranomex.weblogger.schema.xmod.Device();
			Parameter dbName = new Parameter();
			dbName.setName("database");
			dbName.setValue("PLANT");
			xmod.setAdditionalParameters(new AdditionalParameters());
			// "PLANT" is the schema that holds MEAS.
			xmod.getAdditionalParameters().getParameter().add(dbName);
			ProtocolTestSupport.registerCatalog(device, xmod);

			ProtocolController pc = ProtocolTestSupport.controller("db", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);
			// Row 1 is the row with ID 2, the newest; the variable with row 2 reads the row with
			// ID 1.
			DbVariable newestTemp = var(1, "TEMP", "Double", 1, ReturnDataType.NUMERIC);
			DbVariable newestName = var(2, "NAME", "String", 1, ReturnDataType.STRING);
			DbVariable olderTemp = var(3, "TEMP", "Double", 2, ReturnDataType.NUMERIC);
			try {
				Map<Integer, Object> values = ProtocolTestSupport.poll(pc, newestTemp, newestName, olderTemp);
				// compareTo ignores scale, unlike BigDecimal.equals, so 21.25 matches whatever
				// scale comes back from the DOUBLE column.
				assertEquals(0, new BigDecimal("21.25").compareTo((BigDecimal) values.get(1)), values.toString());
				assertEquals("second", values.get(2));
				assertEquals(0, new BigDecimal("20.5").compareTo((BigDecimal) values.get(3)), values.toString());

				// nothing new: no values; a new row is the only one read next
				assertTrue(ProtocolTestSupport.poll(pc, newestTemp, newestName, olderTemp).isEmpty());
				// ID 3 is above the highest id read so far (2), so this row is the only one the
				// next poll reads.
				st.execute("INSERT INTO PLANT.MEAS VALUES (3, 22, 'third')");
				values = ProtocolTestSupport.poll(pc, newestTemp, newestName, olderTemp);
				assertEquals("third", values.get(2));
				// Two values: TEMP and NAME of ID 3 for row 1. olderTemp gets nothing, because
				// only one new row was read and it has no second row.
				assertEquals(2, values.size(), values.toString());
			} finally {
				pc.shutdown();
			}
		}
	}
}
