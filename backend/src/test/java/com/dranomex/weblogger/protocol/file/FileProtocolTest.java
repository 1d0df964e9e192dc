/*
 * Tests the file protocol against a JUnit temporary folder, read directly or served by an embedded
 * Apache FtpServer. Each test writes properties files with chosen modification times, builds a
 * "file" device and controller through ProtocolTestSupport, then polls FileVariables and checks
 * the decoded values. The first test depends on call order: its first poll deletes the newest
 * matching file, so the second poll reads the older one.
 */
package com.dranomex.weblogger.protocol.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dranomex.weblogger.poller.protocolcontroller.ProtocolController;
import com.dranomex.weblogger.protocol.ProtocolTestSupport;
import com.dranomex.weblogger.protocol.file.schema.xmod.FileVariable;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xcfg.Device;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file job (local folder, properties files): takes the newest file whose name contains the
 * configured name, reads "property = value # comment" rows skipping comment rows, and with
 * removal enabled deletes the file read, so the next poll reads the next one.
 */
public class FileProtocolTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so files from one test
	 * never reach another.
	 */
	@TempDir
	Path folder;

	/**
	 * Writing a file stamps it with the current time. The explicit setLastModified afterwards is
	 * what decides which file counts as newest.
	 */
	private File write(String name, String text, long modified) throws Exception {
		File f = folder.resolve(name).toFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		f.setLastModified(modified);
		return f;
	}

	/** The "speed" property, a number after "=", with "#" comments. */
	private static FileVariable speed() {
		FileVariable speed = ProtocolTestSupport.variable(new FileVariable(), 1, "speed");
		speed.setProperty("speed");
		speed.setSeparator("=");
		speed.setCommentFormat("#");
		speed.setReturnDataType(ReturnDataType.NUMERIC);
		return speed;
	}

	@Test
	void newestPropertiesFileIsReadAndRemoved() throws Exception {
		// The other file is newest of all, 60 s after now, but its name lacks "machine". Returning
		// 77 would mean the name filter was skipped before picking the newest file.
		long now = System.currentTimeMillis();
		File older = write("machine_1.properties", "speed = 10 # rpm\n", now - 60000);
		// The first row starts with "#", so 99 must not be read. On the second row, the trailing
		// "# rpm" must be cut off to leave 12.5.
		File newer = write("machine_2.properties", "# speed = 99\nspeed = 12.5 # rpm\nstate=RUN\n", now);
		File other = write("other.properties", "speed = 77\n", now + 60000);

		Device device = ProtocolTestSupport.device(12, "file", null, null);
		device.getConfig().setPath(folder.toString());
		device.getConfig().setProtocolVersion("FOLDER");
		device.getConfig().setExtension("properties");
		device.getConfig().setFilename("machine");
		device.getConfig().setMode(1); // newest
		device.getConfig().setRemoveEnabled(true);
		ProtocolController pc = ProtocolTestSupport.controller("file", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);

		FileVariable speed = speed();
		// A NAMEFILEREADING variable reports the name of the file that was read, not a property
		// value.
		FileVariable name = ProtocolTestSupport.variable(new FileVariable(), 2, "file name");
		name.setXmlType("NAMEFILEREADING");
		name.setReturnDataType(ReturnDataType.STRING);

		Map<Integer, Object> values = ProtocolTestSupport.poll(pc, speed, name);
		assertEquals(Map.of(1, new BigDecimal("12.5"), 2, "machine_2.properties"), values);
		// Removal touches only the file that was read. The older file and the non-matching file
		// stay in place.
		assertFalse(newer.exists());
		assertTrue(older.exists() && other.exists());

		// With machine_2 deleted, machine_1 is now the newest match, so this poll gives 10.
		values = ProtocolTestSupport.poll(pc, speed, name);
		assertEquals(Map.of(1, new BigDecimal("10"), 2, "machine_1.properties"), values);
	}

	/**
	 * FTP, newest mode with a file name: only the file of that name is read, even when another
	 * file with the extension is listed first and is newer.
	 */
	@Test
	void ftpNewestReadsOnlyTheNamedFile() throws Exception {
		long now = System.currentTimeMillis();
		Files.createDirectory(folder.resolve("data"));
		// This file sorts first and is one hour newer than machine.properties. Reading 77 would
		// show that the configured file name was ignored.
		write("data/a_other.properties", "speed = 77\n", now - 3600000);
		write("data/machine.properties", "speed = 12.5\n", now - 7200000);

		int port = ProtocolTestSupport.freePort();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("localhost");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("reader");
		user.setPassword("reader");
		user.setHomeDirectory(folder.toString());
		factory.getUserManager().save(user);
		FtpServer ftp = factory.createServer();
		ftp.start();
		try {
			Device device = ProtocolTestSupport.device(12, "file", null, null);
			device.getConfig().setPath("ftp://localhost/data");
			device.getConfig().setReadPort(port);
			device.getConfig().setUsername("reader");
			device.getConfig().setPassword(ProtocolTestSupport.storedPassword("reader"));
			device.getConfig().setProtocolVersion("FTP");
			device.getConfig().setExtension("properties");
			device.getConfig().setFilename("machine.properties");
			device.getConfig().setMode(1); // newest
			ProtocolController pc = ProtocolTestSupport.controller("file", ProtocolTestSupport.ethernetPort(1000, 0), device, 0);

			assertEquals(Map.of(1, new BigDecimal("12.5")), ProtocolTestSupport.poll(pc, speed()));
		} finally {
			// Stopping in finally releases the listening port even when the assertion fails.
			ftp.stop();
		}
	}
}
