/*
 * Lazily creates one H2 connection pool, choosing the JDBC URL and the password from what is
 * already on disk in the data directory under WEBLOGGER_HOME. The private constructor makes this
 * choice once. With no database files, a new encrypted database is created and also gets the
 * marker file and the schema script. With the marker present the database is opened as encrypted,
 * and in every other case it is opened without a cipher. disposeCoreDbPool and compactDB drop the
 * shared instance, so the next getInstance repeats the choice and builds a fresh pool.
 */
package com.dranomex.weblogger.h2;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

import org.h2.jdbcx.JdbcConnectionPool;
import org.h2.tools.RunScript;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pool di connessioni al database H2 "weblogger" in $WEBLOGGER_HOME/data, usabile anche prima
 * (e senza) il contesto Spring.
 * <p>Il database e' cifrato AES come lo cifra il web client (BeforeInitContextActions, che lascia
 * il marker data/encrypted.pwd). Un database ancora da creare nasce cifrato, riceve il marker e le
 * tabelle dello script META-INF/sql/weblogger-schema.sql;
 * un database esistente senza marker non e' ancora stato cifrato e si apre in chiaro.</p>
 */
public class H2ConnectionFactory {

	private static final Logger logger = LoggerFactory.getLogger(H2ConnectionFactory.class);

	private static final String DB_NAME = "weblogger";

	private static final String CIPHER = "AES";

	private static final String DB_FILE_PASSWORD = "<DB_FILE_PASSWORD>";

	private static final String DB_USER = "sa";

	private static final String DB_USER_PASSWORD = "<DB_USER_PASSWORD>";

	private static final String ENCRYPTED_MARKER = "encrypted.pwd";

	private static final int MAX_CONNECTIONS = 50;

	private static final String SCHEMA_SCRIPT = "/META-INF/sql/weblogger-schema.sql";

	private static H2ConnectionFactory instance;

	private final JdbcConnectionPool pool;

	private H2ConnectionFactory() {
		File dataDir = getDataDir();
		File marker = new File(dataDir, ENCRYPTED_MARKER);
		// Either of the two file names counts as an existing database.
		boolean newDatabase = getDBFiles().length == 0;
		// A new database is always encrypted; an existing one is encrypted only when the marker is
		// present.
		boolean encrypted = newDatabase || marker.exists();
		// For example, WEBLOGGER_HOME=/opt/wl gives jdbc:h2:/opt/wl/data/weblogger;CIPHER=AES when
		// encrypted.
		String url = "jdbc:h2:" + new File(dataDir, DB_NAME).getAbsolutePath() + (encrypted ? ";CIPHER=" + CIPHER : "");
		// Con CIPHER la password e' "<password file> <password utente>"
		String password = encrypted ? DB_FILE_PASSWORD + " " + DB_USER_PASSWORD : DB_USER_PASSWORD;
		// Creating the pool opens no connection. For a new database, the first connection is taken
		// in createSchema, after the directory has been made.
		pool = JdbcConnectionPool.create(url, DB_USER, password);
		// getConnection waits for a free connection once all 50 are in use.
		pool.setMaxConnections(MAX_CONNECTIONS);
		logger.info("Pool H2 creato su {} (cifrato: {})", url, encrypted);
		if (newDatabase) {
			try {
				dataDir.mkdirs();
				// The marker is written before the schema, so a database whose script failed is
				// still opened as encrypted on the next start.
				if (!marker.exists()) {
					marker.createNewFile();
				}
			} catch (IOException e) {
				logger.error("Impossibile creare il file {}", marker.getAbsolutePath(), e);
			}
			createSchema();
		}
	}

	/**
	 * Crea le tabelle del nuovo database con lo script del classpath {@value #SCHEMA_SCRIPT}.
	 */
	private void createSchema() {
		try (Connection connection = pool.getConnection();
				Reader script = new InputStreamReader(H2ConnectionFactory.class.getResourceAsStream(SCHEMA_SCRIPT), StandardCharsets.UTF_8)) {
			// The whole script runs on one connection. Any error is logged and swallowed, so
			// getInstance still returns a pool even when tables are missing.
			RunScript.execute(connection, script);
			logger.info("Database {} creato con lo script {}", DB_NAME, SCHEMA_SCRIPT);
		} catch (Exception e) {
			logger.error("Errore durante la creazione delle tabelle del database {}", DB_NAME, e);
		}
	}

	/**
	 * Uses the same class lock as disposeCoreDbPool and compactDB, so creating and disposing the
	 * instance never interleave.
	 */
	public static synchronized H2ConnectionFactory getInstance() {
		if (instance == null) {
			instance = new H2ConnectionFactory();
		}
		return instance;
	}

	public Connection getConnection() throws SQLException {
		return pool.getConnection();
	}

	private static File getDataDir() {
		// Built by string concatenation, so an unset WEBLOGGER_HOME gives the relative path
		// "null/data".
		return new File(System.getProperty("WEBLOGGER_HOME") + File.separator + "data");
	}

	private static File[] getDBFiles() {
		File[] files = getDataDir().listFiles((dir, name) -> name.equals(DB_NAME + ".mv.db") || name.equals(DB_NAME + ".h2.db"));
		// listFiles returns null when the directory is missing or unreadable, and the empty array
		// then marks the database as new.
		return files == null ? new File[0] : files;
	}

	/**
	 * @return la dimensione in byte dei file del database
	 */
	public static long getDBFileSize() {
		// Sums whichever of the two files exist, and returns 0 when neither does.
		long size = 0;
		for (File file : getDBFiles()) {
			size += file.length();
		}
		return size;
	}

	/**
	 * Da chiamare dopo SHUTDOWN COMPACT: il comando chiude il database per tutte le connessioni,
	 * quindi il pool viene scartato e le connessioni successive riaprono il database compattato.
	 */
	public static synchronized void compactDB() {
		logger.info("Database compattato, rinnovo del pool di connessioni");
		disposeCoreDbPool();
	}

	/**
	 * Chiude tutte le connessioni del pool; la prossima getInstance ne crea uno nuovo.
	 */
	public static synchronized void disposeCoreDbPool() {
		if (instance != null) {
			// The pool's connections are closed, and clearing instance makes the next getInstance
			// run the constructor again.
			instance.pool.dispose();
			instance = null;
			logger.info("Pool H2 chiuso");
		}
	}
}
