/*
 * Connects to a MongoDB deployment over a mongodb+srv URI built from the service configuration and
 * stores JSON messages as documents. connect() creates the client once, proves the link by listing
 * databases, then selects the configured database and gives it four collections if it has none.
 * publish() picks a collection by matching substrings in the message and inserts it. Failures in
 * either method start a MongodbConnectionChecker for this instance when none is alive, then
 * rethrow. connect() must succeed before publish() does anything, because publish() silently skips
 * while client or database is null.
 */
package com.dranomex.weblogger.mongodb;

import com.dranomex.weblogger.serviceconfig.MongodbServiceConfiguration;
import com.mongodb.ConnectionString;
import com.mongodb.MongoCommandException;
import com.mongodb.MongoConfigurationException;
import com.mongodb.MongoSecurityException;
import com.mongodb.client.ListDatabasesIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongodbSync {

	protected final static Logger logger = LoggerFactory.getLogger(MongodbSync.class);

	/**
	 * A new checker is created only when none exists or the previous one is no longer alive, so
	 * repeated failures don't start a second one while one is running.
	 */
	private MongodbConnectionChecker connectionChecker;
	private MongodbServiceConfiguration config;
	private MongoClient client = null;
	/**
	 * Set by createDatabase() during connect(); publish() writes nothing while it is still null.
	 */
	private MongoDatabase database = null;

	private ConnectionString connectionString = null;

	public MongodbSync(MongodbServiceConfiguration config) throws Exception {
		this.config = config;
		logger.debug("Instanzio la connection string");
		// Username and password go into the URI percent-encoded, and getIpAddress() supplies the
		// host. The query asks for retryable writes and majority write concern.
		this.connectionString = new ConnectionString(
				"mongodb+srv://" + URLEncoder.encode(config.getUsername(), "UTF-8").replace("+", "%20") + ":"
						+ URLEncoder.encode(config.getPassword(), "UTF-8").replace("+", "%20") + "@" + config.getIpAddress()
						+ "/?retryWrites=true&w=majority");
	}

	public void connect() throws Exception {
		// Calls made while a client already exists return at once; only a failed attempt, which
		// clears the client, lets a later call try again.
		if (client == null) {
			try {
				client = MongoClients.create(this.connectionString);
				if (client == null) {
					throw new Exception(
							"Il client Mongo non può essere istanziato. Controllare la stringa di connessione! connectionString="
									+ this.connectionString);
				}
				// Iterating the database list makes the client contact the server, so a bad host
				// or bad credentials fail here and not on the first publish; an empty list counts
				// as a failed connection.
				ListDatabasesIterable<Document> listDatabases = client
						.listDatabases();
				if (listDatabases == null || listDatabases.iterator() == null
						|| !listDatabases.iterator().hasNext()) {
					throw new Exception(
							"Controllare la stringa di connessione! connectionString="
									+ this.connectionString);
				}
				createDatabase(config.getDbName());
				logger.debug(
						"Connessione al db Mongodb, connectionString='{}', user='{}'",
						this.connectionString, config.getUsername());
			} catch (MongoConfigurationException | MongoSecurityException
					| MongoCommandException e) {
				// If MongoClients.create itself throws, client is still null here, so no checker
				// is started for that failure.
				if (client != null && (connectionChecker == null
						|| !connectionChecker.isAlive())) {
					connectionChecker = new MongodbConnectionChecker(this);
					connectionChecker
							.setName("Connection Checker for Mongodb ");
					connectionChecker.start();

				}
				int errorCode = e.getCode();
				String errorMessage = e.getMessage();
				logger.error("code=" + errorCode + ", message=" + errorMessage);
				// The client is closed and the field cleared, so isConnected() returns false and a
				// later connect() creates a new client.
				if (client != null) {
					client.close();
					client = null;
				}

				// Rethrown after cleanup so the caller sees the driver's exception with its code.
				throw e;
			} catch (Exception e) {
				if (client != null && (connectionChecker == null
						|| !connectionChecker.isAlive())) {
					connectionChecker = new MongodbConnectionChecker(this);
					connectionChecker
							.setName("Connection Checker for Mongodb ");
					connectionChecker.start();

				}
				if (client != null) {
					client.close();
					client = null;
				}

				throw e;
			}
		}
	}

	/**
	 * A blank name falls back to "dranomex". The four collections are created only when the
	 * database has no collections at all, so a database that has some of them gets none added.
	 */
	private void createDatabase(String dbName) {
		dbName = StringUtils.isBlank(dbName) ? "dranomex"
				: dbName;

		database = client.getDatabase(dbName);
		if (database.listCollectionNames() == null || database.listCollectionNames() == null || !database.listCollectionNames().iterator().hasNext()) {
			database.createCollection("ALARMS");
			database.createCollection("EVENTS");
			database.createCollection("TELEMETRY");
			database.createCollection("OTHERS");
		}

	}

	public void disconnect() {
		if (client != null) {
			try {
				client.close();
			} catch (Exception e1) {
				logger.error(e1.getMessage());
			}
		}

		// stopChecker() is only called on a live checker; a checker that has already ended is left
		// alone.
		if (connectionChecker != null && connectionChecker.isAlive()) {
			connectionChecker.stopChecker();
		}
	}

	public void publish(String message) throws Exception {
		// A null or empty message, or no client, returns without error and without writing
		// anything.
		if (client != null && !StringUtils.isEmpty(message)) {
			try {
				if (database != null) {
					MongoCollection<Document> collection = null;
					// The tests run in this order, so a message containing both "activeAlarmsList"
					// and "EventsList" is stored in ALARMS; a message matching none goes to
					// OTHERS.
					if (message.contains("activeAlarmsList")) {
						collection = database.getCollection("ALARMS");

					} else if (message.contains("EventsList")) {
						collection = database.getCollection("EVENTS");

					} else if (message.contains("telemetryDataList")) {
						collection = database.getCollection("TELEMETRY");

					} else {
						collection = database.getCollection("OTHERS");
					}

					// Document.parse needs a JSON object; a parse or insert failure is caught
					// below and rethrown, and unlike connect() it leaves the client open.
					collection.insertOne(Document.parse(message));

					logger.debug("SCRIVO SU MONGODB QUESTO MESSAGGIO="
							+ message);
				}

			} catch (Exception e) {
				if (client != null && (connectionChecker == null
						|| !connectionChecker.isAlive())) {
					connectionChecker = new MongodbConnectionChecker(this);
					connectionChecker.setName("Connection Checker for Mongodb");
					connectionChecker.start();
				}

				throw e;
			}
		}
	}

	public boolean isConnected() {
		return client != null;
	}

	/**
	 * @return the connectionString
	 */
	public ConnectionString getConnectionString() {
		return connectionString;
	}

}
