/*
 * Builds, for each job test, an isolated back-end environment and gives helpers to read and write
 * it. setUp must run before anything else: it copies the home, points WEBLOGGER_HOME at it, drops
 * the previous database pool, creates the schema if needed, then fills WebLoggerRegistry in a
 * fixed order. In the registry, the XmodService is an anonymous subclass that reads the static
 * xmodVariables and protocols maps. Those maps, the scheduler and the DataBuffer are static and
 * shared by every test in the JVM. set, query and exec work on that home's DataBuffer and H2
 * database.
 */
package com.dranomex.weblogger;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.databuffer.DataBuffer;
import com.dranomex.weblogger.h2.H2ConnectionFactory;
import com.dranomex.weblogger.schema.commons.ReturnDataType;
import com.dranomex.weblogger.schema.xmod.AvailabilityControl;
import com.dranomex.weblogger.schema.xmod.Communication;
import com.dranomex.weblogger.schema.xmod.Device;
import com.dranomex.weblogger.schema.xmod.Scale;
import com.dranomex.weblogger.schema.xmod.Variable;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.DeviceStatus;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.xml.JaxbWrapper;
import com.dranomex.weblogger.xml.XMLServiceFactory;
import com.dranomex.weblogger.xml.xmod.XmodKey;
import com.dranomex.weblogger.xml.xmod.XmodService;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.commons.io.FileUtils;
import org.h2.tools.RunScript;

/**
 * Shared set-up for the tests of the back-end jobs: a fresh WEBLOGGER_HOME (a copy of
 * /work/main/example-home with the test class's own conf files over it), the H2 database there
 * with the schema of META-INF/sql/weblogger-schema.sql, and the registry filled as
 * WebLoggerConfigurer does it (WebLoggerConfig, XcfgService, XntfService, XvarService,
 * XvvarService, the status objects, the DataBuffer and the ScheduledExecutorService).
 * The xmod catalog cannot be imported here (the simulator protocol has no Variable class), so the
 * XmodService answers getVariable from the variables a test puts in {@link #xmodVariables}
 * (no blocks, scales or masks; a device speaks the protocol {@link #protocols} gives its model,
 * "dummy" by default; the xmod of model "Simulator" asks for the online check, the others do not).
 */
public final class JobTestHome {

	/** Variables the XmodService returns, keyed by "deviceId_variableId". */
	public static final Map<String, Variable> xmodVariables = new HashMap<String, Variable>();

	/** Protocol of the devices of a model, keyed by model; the others speak "dummy". */
	public static final Map<String, String> protocols = new HashMap<String, String>();

	/**
	 * A single two-thread pool for every test in the JVM; nothing in this class shuts it down, so
	 * setUp can register it again each time.
	 */
	private static final ScheduledThreadPoolExecutor SCHEDULER = new ScheduledThreadPoolExecutor(2);

	static {
		// A cancelled task is then taken out of the queue at once instead of waiting there until
		// its delay expires, so cancelPending really empties the queue.
		SCHEDULER.setRemoveOnCancelPolicy(true);
	}

	private JobTestHome() {
	}

	/**
	 * Creates the home, the database and the registry.
	 *
	 * @param testClass  the test class (names the temporary home); the conf files
	 *                   (weblogger.xcfg, .xvar, .xntf, .xvvar) come from the test resources
	 *                   com/dranomex/weblogger/conf
	 * @return the home directory
	 */
	public static Path setUp(Class<?> testClass) throws Exception {
		// The test class's simple name goes into the prefix, and the directory gets a unique
		// suffix, so each setUp gets its own home.
		Path home = Files.createTempDirectory("wlhome-" + testClass.getSimpleName());
		home.toFile().deleteOnExit();
		// The example home is copied first and the test's conf files are written over it
		// afterwards; in the opposite order the example files would win.
		FileUtils.copyDirectory(exampleHome().toFile(), home.toFile());
		for (String name : new String[] { "weblogger.xcfg", "weblogger.xvar", "weblogger.xntf", "weblogger.xvvar" }) {
			try (InputStream in = JobTestHome.class.getResourceAsStream("/com/dranomex/weblogger/conf/" + name)) {
				// A conf file missing from the test resources is skipped, so the example home's
				// copy of that file stays in use.
				if (in != null) {
					Files.copy(in, home.resolve("conf").resolve(name), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		// The property is set before the pool is dropped and the schema is checked, so the
		// connections opened next, starting with createSchema's, belong to this home and not an
		// earlier test's.
		System.setProperty("WEBLOGGER_HOME", home.toString());
		H2ConnectionFactory.disposeCoreDbPool();
		createSchema();

		WebLoggerRegistry.register(new WebLoggerConfig());
		// The JAXB singleton is rebuilt and initialised again for every setUp, so no state is
		// carried over from the previous home.
		JaxbWrapper.resetInstance();
		JaxbWrapper.getInstance().init();
		// Cleared before the service is built and before the test runs, so entries put by one test
		// never reach the next; tests fill the maps after setUp returns.
		xmodVariables.clear();
		protocols.clear();
		// Registered under XmodService's class name, so code that looks the service up by that
		// name gets this subclass.
		WebLoggerRegistry.register(XmodService.class.getName(), new XmodService(home.resolve("xmod").toString(), KeyStoreLoader.getInstance().getTrustStore(),
				KeyStoreLoader.getInstance().getCommonKey()) {
			@Override
			public Variable getVariable(XmodKey catalogKey, int variableId) {
				// Matches only on the variable id: the catalog key and the "deviceId_variableId"
				// map key are ignored. Keep ids distinct across entries, since with "1_5" and
				// "2_5" both id 5, whichever the HashMap iterates first is returned.
				for (Map.Entry<String, Variable> e : xmodVariables.entrySet()) {
					if (e.getValue().getVariableId() == variableId) {
						return e.getValue();
					}
				}
				// An id no test has put in the map fails here with IllegalArgumentException
				// instead of reaching the real catalog.
				throw new IllegalArgumentException("no xmod variable " + variableId);
			}

			@Override
			public String getVariableBlockName(XmodKey catalogKey, int variableId) {
				// the test variables have no block
				return null;
			}

			@Override
			public Scale getVariableScale(XmodKey catalogKey, int variableId) {
				// nor xmod scale
				return null;
			}

			@Override
			public Number getVariableMaskedValue(XmodKey catalogKey, int variableId, Number value) {
				// nor mask
				return value;
			}

			@Override
			public String getDeviceProtocol(XmodKey catalogKey) {
				// For example, after protocols.put("Simulator", "sim") a Simulator device speaks
				// "sim", while model "X" falls back to "dummy"; containsKey is used, so a model
				// mapped to null returns null.
				return protocols.containsKey(catalogKey.getModel()) ? protocols.get(catalogKey.getModel()) : "dummy";
			}

			@Override
			public Device getDevice(XmodKey catalogKey) {
				// the "Simulator" model asks for the online check (all day), the others do not
				Device device = new Device();
				// Every device gets a Communication, so getCommunication() is never null; only the
				// Simulator model also gets an AvailabilityControl.
				device.setCommunication(new Communication());
				if ("Simulator".equals(catalogKey.getModel())) {
					device.getCommunication().setAvailabilityControl(new AvailabilityControl());
				}
				return device;
			}
		});
		WebLoggerRegistry.register(XMLServiceFactory.newXcfgService());
		WebLoggerRegistry.register(XMLServiceFactory.newXntfService());
		// Built from the XcfgService registered just above, so the Xcfg registration must come
		// first.
		WebLoggerRegistry.register(XMLServiceFactory.newXvarService(WebLoggerRegistry.get(com.dranomex.weblogger.xml.xcfg.XcfgService.class)));
		WebLoggerRegistry.register(XMLServiceFactory.newXvvarService());
		WebLoggerRegistry.register(new DeviceStatus());
		WebLoggerRegistry.register(new AlarmStatus());
		WebLoggerRegistry.register(new EventStatus());
		// The same singleton that set() writes into, so the values a test sets are what the
		// registered jobs read.
		WebLoggerRegistry.register(DataBuffer.getInstance());
		// always this one: another test may have left a scheduler that is shut down
		WebLoggerRegistry.register(ScheduledExecutorService.class.getName(), SCHEDULER);
		return home;
	}

	/** The shared scheduler of the registry. */
	public static ScheduledThreadPoolExecutor scheduler() {
		// Reads the scheduler back from the registry and casts it, which holds after setUp has
		// registered SCHEDULER there.
		return (ScheduledThreadPoolExecutor) WebLoggerRegistry.get(ScheduledExecutorService.class.getName(), ScheduledExecutorService.class);
	}

	/** Cancels the tasks still waiting in the shared scheduler (alarm/event delays of a test). */
	public static void cancelPending() {
		// The queue is copied into an array first, because the remove-on-cancel policy takes each
		// task out of the queue while the loop runs. Queued tasks are scheduled futures, so the
		// cast holds. cancel(false) leaves a task that is already running alone.
		for (Runnable task : scheduler().getQueue().toArray(new Runnable[0])) {
			((Future<?>) task).cancel(false);
		}
	}

	private static Path exampleHome() {
		// Looks for example-home next to the working directory's parent, for example user.dir
		// …/main/backend gives …/main/example-home, and falls back to the fixed path when that is
		// not a directory.
		Path p = Paths.get(System.getProperty("user.dir")).resolve("..").resolve("example-home").normalize();
		if (!Files.isDirectory(p)) {
			p = Paths.get("/work/main/example-home");
		}
		return p;
	}

	/** Runs the schema script unless H2ConnectionFactory already created the tables. */
	private static void createSchema() throws Exception {
		try (Connection conn = H2ConnectionFactory.getInstance().getConnection()) {
			// The presence of LOG_DATA is taken as the sign that the schema exists; if it is
			// found, the script is not run again, so its statements are never applied twice.
			try (ResultSet rs = conn.getMetaData().getTables(null, null, "LOG_DATA", null)) {
				if (rs.next()) {
					return;
				}
			}
			try (Reader script = new InputStreamReader(JobTestHome.class.getResourceAsStream("/META-INF/sql/weblogger-schema.sql"),
					StandardCharsets.UTF_8)) {
				// Runs the whole script on the same connection that did the check.
				RunScript.execute(conn, script);
			}
		}
	}

	/** Adds the globalId to the DataBuffer (if new) and sets its value with good quality. */
	public static void set(String globalId, ReturnDataType type, Object value) {
		set(globalId, type, value, true);
	}

	/**
	 * Registers the id with its type first (the overload above says only if new), then writes the
	 * value with one Date for both timestamps; false marks the value as bad quality.
	 */
	public static void set(String globalId, ReturnDataType type, Object value, boolean quality) {
		DataBuffer buffer = DataBuffer.getInstance();
		buffer.addData(globalId, type);
		Date now = new Date();
		buffer.setDataValue(globalId, now, now, value, quality);
	}

	/** Runs an SQL query and returns its rows, each as an array of column values. */
	public static List<Object[]> query(String sql, Object... params) throws Exception {
		List<Object[]> rows = new ArrayList<Object[]>();
		try (Connection conn = H2ConnectionFactory.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement(sql)) {
			// The varargs fill placeholders in order; JDBC indexes start at 1, so params[0] binds
			// the first "?".
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				// The column count is read once; every row becomes an array of that length holding
				// the raw objects from getObject, so callers cast them.
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++) {
						row[i] = rs.getObject(i + 1);
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/** Runs SQL statements (test data set-up). */
	public static void exec(String... sql) throws Exception {
		// All statements run one after another on a single Statement; if one throws, the rest are
		// not run and the exception reaches the caller.
		try (Connection conn = H2ConnectionFactory.getInstance().getConnection(); Statement st = conn.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
		}
	}
}
