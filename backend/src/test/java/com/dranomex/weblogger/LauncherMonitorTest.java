/*
 * Tests the Launcher's command line end to end by starting it as a separate java process on the
 * current JVM's classpath and checking its exit code and merged output. freePort picks a loopback
 * port, launcher builds and runs the command under a 180-second limit, and command adds the
 * -stopPort and -stopKey arguments that every call needs. The first test drives an in-process
 * Monitor through STARTING, STARTED, a rejected key and a stop finished by a helper thread. The
 * second runs -start on a copied example home and expects the process to end at the licence check
 * after creating the database.
 */
package com.dranomex.weblogger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dranomex.weblogger.encryption.PropertiesPasswordEncryptor;

/**
 * The Launcher run as its users run it (a second JVM with the same classpath): -status and -stop
 * against the Monitor that startStandalone creates, with a WebLogger handed to it as
 * startStandalone does; -start on a copy of the example home with no licence.
 */
class LauncherMonitorTest {

	/**
	 * Given both to the in-process Monitor and to each Launcher call; a different string stands
	 * for the wrong key.
	 */
	private static final String KEY = "test-stop-key";

	/** A free TCP port on 127.0.0.1. */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return s.getLocalPort();
		}
	}

	/** Result of a Launcher run in its own JVM: exit code and standard output. */
	static final class Run {
		final int exitCode;
		final String out;

		Run(int exitCode, String out) {
			this.exitCode = exitCode;
			this.out = out;
		}
	}

	/** Runs com.dranomex.weblogger.Launcher with the given JVM options and arguments in a new JVM. */
	static Run launcher(List<String> jvmOptions, String... args) throws Exception {
		List<String> command = new ArrayList<>();
		// Uses the java binary and classpath of the running JVM, so the child process sees the
		// same Launcher and test classes.
		command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		command.addAll(jvmOptions);
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(Launcher.class.getName());
		command.addAll(Arrays.asList(args));
		File out = File.createTempFile("launcher", ".out");
		try {
			// Standard error is merged into standard output, and both go to a file rather than a
			// pipe, so the child never blocks on unread output.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
			// A child still running after 180 s is killed and the test fails, with the arguments
			// in the message.
			if (!process.waitFor(180, TimeUnit.SECONDS)) {
				process.destroyForcibly();
				throw new AssertionError("Launcher " + Arrays.toString(args) + " did not end");
			}
			return new Run(process.exitValue(), new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
		} finally {
			// The output file is deleted even when the wait times out or the read fails.
			out.delete();
		}
	}

	private static Run command(String command, int port, String key) throws Exception {
		// For example, command("status", 4711, KEY) runs the Launcher with -status -stopPort 4711
		// -stopKey test-stop-key.
		return launcher(new ArrayList<>(), "-" + command, "-stopPort", String.valueOf(port), "-stopKey", key);
	}

	@Test
	void statusAndStopThroughLauncherAndMonitor() throws Exception {
		int port = freePort();
		// The Monitor is built with no WebLogger yet, which is the window the first status call
		// checks.
		Monitor monitor = new Monitor(port, KEY);

		// startStandalone hands the WebLogger over only once it is built: until then STARTING
		Run run = command("status", port, KEY);
		assertEquals(0, run.exitCode, run.out);
		assertEquals("STARTING", run.out.trim());

		WebLogger webLogger = new WebLogger();
		// The status is set before the WebLogger is handed over, so the next -status already reads
		// STARTED.
		webLogger.getStatus().setStarted();
		monitor.setProcess(webLogger);

		run = command("status", port, KEY);
		assertEquals("STARTED", run.out.trim());

		// A wrong key is refused and changes nothing
		run = command("status", port, "wrong-key");
		// The refusal is the exact Italian text, compared after trimming; it comes out the same
		// for -status and -stop.
		assertEquals("Chiave errata", run.out.trim());
		run = command("stop", port, "wrong-key");
		assertEquals("Chiave errata", run.out.trim());
		// Checked on the in-process object: the refused -stop left it running.
		assertEquals(WebLoggerStatusEnum.STARTED, webLogger.getStatus().getStatus());

		// Stands in for the end of run(): past a valid licence run() loops until shutdown() asks it
		// to stop and then sets STOPPED, which shutdown() waits for
		Thread mainLoop = new Thread(() -> {
			// Polls every 50 ms for STOPPING; an interrupt ends the thread without ever setting
			// STOPPED.
			while (webLogger.getStatus().getStatus() != WebLoggerStatusEnum.STOPPING) {
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
					return;
				}
			}
			webLogger.getStatus().setStopped();
		});
		mainLoop.start();

		run = command("stop", port, KEY);
		assertEquals(0, run.exitCode, run.out);
		assertEquals("OK", run.out.trim());
		// Both joins wait at most 30 s and do not fail on their own; the STOPPED assertion below
		// catches a stop that never finished.
		mainLoop.join(30000L);
		monitor.join(30000L);
		assertEquals(WebLoggerStatusEnum.STOPPED, webLogger.getStatus().getStatus());

		// After the stop the Monitor no longer listens: the Launcher reports the failure
		run = command("status", port, KEY);
		// Only a non-zero exit code is required here; the output text is not checked.
		assertNotEquals(0, run.exitCode, run.out);
	}

	/**
	 * The README start on a copy of the example home: with no license.lic it configures, builds the
	 * components, runs up to the licence check, says the licence is not valid and the JVM ends.
	 */
	@Test
	void startWithoutLicenceEnds(@TempDir Path tempDir) throws Exception {
		File home = tempDir.resolve("home").toFile();
		FileUtils.copyDirectory(StandaloneStartTest.exampleHomeDir(), home);
		List<String> jvmOptions = new ArrayList<>();
		jvmOptions.add("-DWEBLOGGER_HOME=" + home.getAbsolutePath());
		// The password is passed already encrypted with the same PropertiesPasswordEncryptor the
		// back end uses.
		jvmOptions.add("-DOBFUSCATION_PASSWORD=" + PropertiesPasswordEncryptor.getInstance().encrypt("weblogger-test"));

		// A fresh port is picked so the Monitor of this start cannot collide with the first
		// test's.
		Run run = launcher(jvmOptions, "-start", "-stopPort", String.valueOf(freePort()), "-stopKey", KEY);

		// An invalid licence still ends the JVM with exit code 0; the outcome is known only from
		// the output.
		assertEquals(0, run.exitCode, run.out);
		assertTrue(run.out.contains("WebLogger NON avviato perchè la licenza non è valida"), run.out);
		assertFalse(run.out.contains("WebLogger avviato"), run.out);
		// The database was created on first start, with the tables of the DAOs
		assertTrue(new File(home, "data/weblogger.mv.db").isFile());
		// The log line that is only expected once the components have been built and registered.
		assertTrue(run.out.contains("Registrato weblogger"), run.out);
	}
}
