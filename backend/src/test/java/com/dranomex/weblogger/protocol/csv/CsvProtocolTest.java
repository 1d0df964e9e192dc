/*
 * Checks the csv controller on a local folder (protocol version "LOCAL"). With no url set, it
 * evaluates each variable's Groovy command on the oldest file by modification time. After a url is
 * set on the same device config, the next poll of the same controller reads the named file
 * instead. The device catalog and the WebLogger config are both registered before the controller
 * is built.
 */
package com.dranomex.weblogger.protocol.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.csv.schema.xmod.CsvVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The csv job (local folder) loads the oldest file of the folder, or the one named in the device's
 * url, and evaluates each variable's Groovy command on its text ("allfile").
 */
public class CsvProtocolTest {

	@TempDir
	Path folder;

	/**
	 * The variable's name is "v" plus its id. Its Groovy command gets the whole file text as
	 * allfile.
	 */
	private static CsvVariable var(int id, String command, ReturnDataType type) {
		CsvVariable v = ProtocolTestSupport.variable(new CsvVariable(), id, "v" + id);
		v.setCommand(command);
		v.setReturnDataType(type);
		return v;
	}

	/**
	 * Writes the text as UTF-8, then sets the modification time that decides which file is the
	 * oldest.
	 */
	private void write(String name, String text, long modified) throws Exception {
		File f = folder.resolve(name).toFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		f.setLastModified(modified);
	}

	@Test
	void oldestFileIsEvaluated() throws Exception {
		long now = System.currentTimeMillis();
		// Ages: a_old is 60 s old, c_mid 30 s and b_new brand new, so a_old is the one read.
		write("b_new.csv", "id;temp;state\n2;99.9;STOP\n", now);
		write("a_old.csv", "id;temp;state\n1;21.5;RUN\n", now - 60000);
		write("c_mid.csv", "id;temp;state\n3;50;IDLE\n", now - 30000);

		Device device = ProtocolTestSupport.device(9, "csv", null, null);
		device.getConfig().setPath(folder.toString());
		device.getConfig().setProtocolVersion("LOCAL");
		ProtocolTestSupport.registerCatalog(device, new com.dranomex.weblogger.schema.xmod.Device());
		ProtocolTestSupport.registerWebLoggerConfig();
		ProtocolController pc = ProtocolTestSupport.controller("csv", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);

		// readLines()[1] is the data row under the header. Splitting it on ';' gives temp at index
		// 1 and state at index 2.
		CsvVariable temp = var(1, "allfile.readLines()[1].split(';')[1]", ReturnDataType.NUMERIC);
		CsvVariable state = var(2, "allfile.readLines()[1].split(';')[2]", ReturnDataType.STRING);
		// From a_old.csv: "21.5" as a BigDecimal, and "RUN".
		assertEquals(Map.of(1, new BigDecimal("21.5"), 2, "RUN"), ProtocolTestSupport.poll(pc, temp, state));

		// a file named in the url is taken instead
		device.getConfig().setUrl("b_new.csv");
		// The url is set after the controller was built and the next poll already follows it,
		// giving 99.9 and "STOP" from b_new.csv.
		assertEquals(Map.of(1, new BigDecimal("99.9"), 2, "STOP"), ProtocolTestSupport.poll(pc, temp, state));
	}
}
