/*
 * Runs the program's standalone start against a private copy of the example home, which the
 * WEBLOGGER_HOME system property points to from setup until cleanup. configureAndBuild replays the
 * configuration, licence, data buffer and component steps, and it reaches the private
 * initWebLoggerComponents and pollerList by reflection. One test runs the single built poller by
 * hand and reads what it wrote to the shared DataBuffer. The other runs the WebLogger on its own
 * thread and checks that it stops without a licence and never polls. Both tests share the static
 * home, the registry and the DataBuffer singleton, so each one builds again through
 * configureAndBuild.
 */
package com.dranomex.weblogger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dranomex.weblogger.chronometer.DeviceOnlineChronometerManager;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.databuffer.Data;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.encryption.PropertiesPasswordEncryptor;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.poller.Poller;

/**
 * The standalone start on a copy of the example WEBLOGGER_HOME (the start rewrites its files):
 * the steps of startStandalone up to the licence check, one poll of the example's simulated device
 * by the poller built there, and a start with no licence, which ends STOPPED without polling.
 */
class StandaloneStartTest {

	/** Globals ids of the example's simulated device (conf/weblogger.xvar). */
	private static final String TEMPERATURE = "G_1_1";
	/**
	 * Boolean global of the same device, which the first poll is expected to set to TRUE.
	 */
	private static final String RUNNING = "G_1_2";

	/**
	 * Static, so JUnit makes one directory for the whole class and deletes it after all tests have
	 * run.
	 */
	@TempDir
	static Path tempDir;

	/**
	 * Value of WEBLOGGER_HOME before the tests, or null when it was unset, so that cleanUp can
	 * restore it or clear it.
	 */
	private static String previousHome;

	@BeforeAll
	static void exampleHome() throws Exception {
		File home = tempDir.resolve("home").toFile();
		// A copy is needed because the start rewrites files of the home, and this keeps the
		// example directory itself untouched.
		FileUtils.copyDirectory(exampleHomeDir(), home);
		previousHome = System.getProperty("WEBLOGGER_HOME");
		// Points the program at the copy, and this stays in force until cleanUp.
		System.setProperty("WEBLOGGER_HOME", home.getAbsolutePath());
		// PropertiesEncryptor (used by the pollers) needs the OBFUSCATION_PASSWORD system property
		// the start script gives: when absent, one made with the program's own encryptor
		if (System.getProperty("OBFUSCATION_PASSWORD") == null) {
			System.setProperty("OBFUSCATION_PASSWORD", PropertiesPasswordEncryptor.getInstance().encrypt("weblogger-test"));
		}
		// Disposes any core database pool already open in this JVM before the tests build their
		// own on the copied home.
		H2ConnectionFactory.disposeCoreDbPool();
	}

	@AfterAll
	static void cleanUp() {
		// The registry is checked first because it may hold no scheduler, and shutdownNow cancels
		// the queued and periodic tasks so that none of them run after the class.
		if (WebLoggerRegistry.contains(ScheduledExecutorService.class.getName())) {
			WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class).shutdownNow();
		}
		// Releases the pool opened on the temporary home before JUnit deletes the directory.
		H2ConnectionFactory.disposeCoreDbPool();
		// The property is restored exactly, and cleared when it had no value before, so later
		// classes in the same JVM see the environment they started with.
		if (previousHome == null) {
			System.clearProperty("WEBLOGGER_HOME");
		} else {
			System.setProperty("WEBLOGGER_HOME", previousHome);
		}
	}

	/** /work/main/example-home, seen from the module (backend/) or from the root. */
	static File exampleHomeDir() {
		// The candidates are tried in order: the first works when the working directory is the
		// backend module, the second when it is the project root, and a candidate only counts if
		// it holds conf/weblogger.xcfg.
		for (String dir : Arrays.asList("../example-home", "example-home")) {
			File file = new File(dir);
			if (new File(file, "conf/weblogger.xcfg").isFile()) {
				return file;
			}
		}
		// Fails the whole class at setup and names the working directory, instead of running on a
		// missing home.
		throw new IllegalStateException("example-home not found from " + new File(".").getAbsolutePath());
	}

	/** What startStandalone does before it starts the main thread (Monitor and exits apart). */
	private static WebLogger configureAndBuild() throws Exception {
		WebLogger webLogger = new WebLogger();
		// The status is set by hand because startStandalone itself is not called, and the second
		// test checks for this STARTING state before run().
		webLogger.getStatus().setStarting();
		WebLoggerConfigurer.configureWebLogger();
		try {
			// The exception is swallowed so the build goes on with no licence, which both tests
			// rely on.
			LicenseManager.init();
		} catch (Exception e) {
			// no license.lic: initWebLoggerComponents tries again and logs it, as in startStandalone
		}
		// Kept before initWebLoggerComponents, in the same order that startStandalone uses.
		WebLoggerConfigurer.initDataBuffer();
		// The method is private, so it is found by reflection and made accessible, and any
		// exception it throws arrives wrapped in an InvocationTargetException.
		Method init = WebLogger.class.getDeclaredMethod("initWebLoggerComponents");
		init.setAccessible(true);
		init.invoke(webLogger);
		return webLogger;
	}

	@SuppressWarnings("unchecked")
	private static List<Poller> pollers(WebLogger webLogger) throws Exception {
		// The field is private and its cast is unchecked, so a change to its name or type shows up
		// only at run time.
		Field field = WebLogger.class.getDeclaredField("pollerList");
		field.setAccessible(true);
		return (List<Poller>) field.get(webLogger);
	}

	@Test
	void onePollOfTheSimulatedDeviceFillsTheDataBuffer() throws Exception {
		WebLogger webLogger = configureAndBuild();
		// Confirms there is no licence, so the poll that follows runs only because the test skips
		// the check in run().
		assertFalse(LicenseManager.isValidLicensed());

		// Past the licence check run() registers the online chronometers before it schedules the
		// pollers; the test stands behind the check and runs the poller once, as the scheduler does
		WebLoggerRegistry.register(new DeviceOnlineChronometerManager());
		List<Poller> pollers = pollers(webLogger);
		assertEquals(1, pollers.size(), "one poller for the simulation port");
		// run() is called on the test thread, which makes it one synchronous poll, so the buffer
		// already holds the result when the next lines read it.
		pollers.get(0).run();

		// First line of each variable in "Simulator Sources/Example_Simulator_1_0_simulatorData.dat"
		Data temperature = DataBuffer.getInstance().getData(TEMPERATURE);
		assertNotNull(temperature.getLastUpdateTime());
		assertTrue(temperature.isQuality());
		// The value is read through Number with a tolerance of 1e-9, so any numeric type the
		// buffer stores will pass.
		assertEquals(20.5, ((Number) temperature.getValue()).doubleValue(), 1e-9);
		Data running = DataBuffer.getInstance().getData(RUNNING);
		assertNotNull(running.getLastUpdateTime());
		assertEquals(Boolean.TRUE, running.getValue());
	}

	@Test
	void startWithoutLicenceEndsStoppedWithoutPolling() throws Exception {
		WebLogger webLogger = configureAndBuild();
		// Still STARTING before run(), as configureAndBuild left it, and the timestamp taken next
		// is the baseline for the no-poll check.
		assertEquals(WebLoggerStatusEnum.STARTING, webLogger.getStatus().getStatus());
		Date before = DataBuffer.getInstance().getData(TEMPERATURE).getLastUpdateTime();

		Thread server = new Thread(webLogger, "WebLogger");
		server.start();
		// Waits at most 60 seconds, and join also returns on timeout, which is why isAlive is
		// checked afterwards.
		server.join(60000L);

		assertFalse(server.isAlive());
		assertFalse(LicenseManager.isValidLicensed());
		assertEquals(WebLoggerStatusEnum.STOPPED, webLogger.getStatus().getStatus());
		// The port polls every second when its poller is scheduled: nothing may poll the device
		Thread.sleep(2500L);
		// Objects.equals treats two nulls as equal, so a value that was never updated passes,
		// while any poll would change its time.
		assertTrue(Objects.equals(before, DataBuffer.getInstance().getData(TEMPERATURE).getLastUpdateTime()),
				"the simulated device was polled without a licence");
	}
}
