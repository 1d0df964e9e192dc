/*
 * Tests a CR640 controller that reads csv reports from a local folder (protocol version "FOLDER",
 * extension "csv"), so the device has no host or port. The first test picks the report by file
 * name and checks the last-row values, the summed hole count and the running flag given by
 * start.txt in the parent folder. The second test picks the oldest report with removal enabled and
 * checks that only that file is deleted. Each test registers an empty xmod catalog for the device
 * before building the controller.
 */
package com.dranomex.weblogger.protocol.cr640;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.cr640.schema.xmod.Cr640Variable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * CR640 drilling machines write a csv report (id, program, operator, start date, start time,
 * "end date end time", run time, holes, electrode changes, thickness): the last row gives the
 * current values, the holes are summed over the rows, and start.txt beside the csv folder tells
 * the machine is running.
 */
public class Cr640ProtocolTest {

	/**
	 * JUnit's temporary directory. The csv folder is created inside it, so start.txt written here
	 * lies beside that folder.
	 */
	@TempDir
	Path root;

	/**
	 * The command, which is also the variable's name, names the report value to read.
	 */
	private static Cr640Variable var(int id, String command, ReturnDataType type) {
		Cr640Variable v = ProtocolTestSupport.variable(new Cr640Variable(), id, command);
		v.setCommand(command);
		v.setReturnDataType(type);
		return v;
	}

	@Test
	void reportRowsReachTheVariables() throws Exception {
		Path folder = Files.createDirectories(root.resolve("csv"));
		// A second report in the same folder. Its 999 holes would show up in the total of 32 if
		// the by-name mode read it too.
		Files.write(folder.resolve("other.csv"), "1,X,Y,01/01/24,08:00,01/01/24 09:00,60,999,0,1\n".getBytes(StandardCharsets.US_ASCII));
		Files.write(folder.resolve("job.csv"), ("Id,Programma,Operatore,DataInizio,OraInizio,Fine,Tempo,Fori,Cambi,Spessore\n"
				+ "1,P100,Rossi,14/12/24,08:00,14/12/24 08:30,30,12,1,5\n"
				+ "2,P101,Bianchi,14/12/24,09:00,14/12/24 09:45,45,20,2,8\n").getBytes(StandardCharsets.US_ASCII));
		// Only the presence of this file counts; it is written empty.
		Files.write(root.resolve("start.txt"), new byte[0]);

		Device device = ProtocolTestSupport.device(64, "cr640", null, null);
		device.getConfig().setPath(folder.toString());
		device.getConfig().setProtocolVersion("FOLDER");
		device.getConfig().setExtension("csv");
		// Mode 2 picks the file given by setFilename. The other test uses mode 0, the oldest file.
		device.getConfig().setMode(2); // by name
		device.getConfig().setFilename("job.csv");
		ProtocolTestSupport.registerCatalog(device, new com.dranomex.weblogger.schema.xmod.Device());
		ProtocolController pc = ProtocolTestSupport.controller("cr640", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);

		Map<Integer, Object> values = ProtocolTestSupport.poll(pc,
				var(1, "Programma", ReturnDataType.STRING),
				var(2, "Operatore", ReturnDataType.STRING),
				var(3, "OraFine", ReturnDataType.STRING),
				var(4, "NumeroDiForiAttuale", ReturnDataType.NUMERIC),
				var(5, "NumeroDiForiTotale", ReturnDataType.NUMERIC),
				var(6, "Status", ReturnDataType.BOOLEAN));
		// Traced from job.csv. Program and operator come from the last row. The end time "09:45"
		// is the part after the space in its end field. The current hole count is 20 from the last
		// row, and the total is 12 + 20 = 32. Status is true because start.txt exists.
		Map<Integer, Object> expected = new HashMap<Integer, Object>();
		expected.put(1, "P101");
		expected.put(2, "Bianchi");
		expected.put(3, "09:45");
		expected.put(4, new BigDecimal("20"));
		expected.put(5, new BigDecimal("32"));
		expected.put(6, Boolean.TRUE);
		assertEquals(expected, values);
	}

	@Test
	void removalDeletesOnlyTheFileRead() throws Exception {
		Path folder = Files.createDirectories(root.resolve("csv"));
		String header = "Id,Programma,Operatore,DataInizio,OraInizio,Fine,Tempo,Fori,Cambi,Spessore\n";
		File older = Files.write(folder.resolve("a.csv"), (header + "1,P1,Rossi,14/12/24,08:00,14/12/24 08:30,30,12,1,5\n")
				.getBytes(StandardCharsets.US_ASCII)).toFile();
		File newer = Files.write(folder.resolve("b.csv"), (header + "1,P2,Bianchi,14/12/24,09:00,14/12/24 09:45,45,20,2,8\n")
				.getBytes(StandardCharsets.US_ASCII)).toFile();
		// Setting the times a minute apart makes a.csv the oldest file by modification time.
		long now = System.currentTimeMillis();
		older.setLastModified(now - 60000);
		newer.setLastModified(now);

		Device device = ProtocolTestSupport.device(65, "cr640", null, null);
		device.getConfig().setPath(folder.toString());
		device.getConfig().setProtocolVersion("FOLDER");
		device.getConfig().setExtension("csv");
		// Mode 0 takes the oldest file. With removal enabled, the file that was read is deleted.
		device.getConfig().setMode(0); // oldest
		device.getConfig().setRemoveEnabled(true);
		ProtocolTestSupport.registerCatalog(device, new com.dranomex.weblogger.schema.xmod.Device());
		ProtocolController pc = ProtocolTestSupport.controller("cr640", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);

		// "P1" shows that the older file, a.csv, was the one read.
		assertEquals(Map.of(1, "P1"), ProtocolTestSupport.poll(pc, var(1, "Programma", ReturnDataType.STRING)));
		// Only the file read is gone; b.csv stays for a later poll.
		assertFalse(older.exists());
		assertTrue(newer.exists());
	}
}
