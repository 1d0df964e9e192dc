/*
 * Moves batches of log data from a queue into a relational database over JDBC, and separately
 * sends alarms and events every 30 seconds. A generator scheduled in onStart fills the queue.
 * initialize opens the connection, retrying every 10 seconds, and execute then drains the queue
 * batch by batch through sendData while connected. The single Connection field is shared by the
 * draining path and the alarm task, and both hold this object's lock while using it. When the log
 * delay is 10 seconds or more, the connection is closed after each pass, and dispose stops
 * everything and flags the status as inactive.
 */
package com.dranomex.weblogger.services.sql;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.isctasks.ISCTask;
import com.dranomex.weblogger.isctasks.ISCTaskException;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.isctasks.ISCTaskInitException;
import com.dranomex.weblogger.isctasks.ISCTaskUrrecoverableException;
import com.dranomex.weblogger.lv.ExchangedDataCounter;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.model.entity.LogData;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.serviceconfig.SqlServiceConfiguration;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.h2.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlSender extends ISCTask{
	protected static final Logger logger = LoggerFactory.getLogger(SqlSender.class);
	private static final String MYSQL = "MYSQL";
	private static final String SQL = "SQL";
	private static final String ORACLEDB = "ORACLEDB";
	private static final String POSTGRESQL = "POSTGRESQL";
	private static final String SQLITE = "SQLITE";

	private SqlServiceConfiguration config;

	private ScheduledExecutorService scheduler;
	private PersistableQueue<ArrayList<LogData>> queue;
	/**
	 * Volatile because isConnected reads it without the lock, as in the retry loop of initialize.
	 */
	private volatile Connection connection;
	private ScheduledFuture<?> alarmsFuture;
	
	private int dayOfMonth;
	private int maxDailyMessages;
	/**
	 * Counts batches, not rows: sendData adds one per dequeued batch, and initialize resets it
	 * when the day of month changes.
	 */
	private int dailyMessagesCounter = 0;
	private boolean isMaxDailyEnabled; 
	
	/**
	 * Volatile so a dispose from another thread ends the loops in initialize and execute.
	 */
	private volatile boolean disposed = false;
	private boolean keepAliveConnection = false;
	private Functions dbFunc;
	private String statusString;
	
	public SqlSender(SqlServiceConfiguration config) {
		super(config.getServiceId(), config, 0, config.getLogTimeDelay(), TimeUnit.MILLISECONDS);
		this.config = config;
		// Day of month remembered so initialize can tell when a new day has begun.
		this.dayOfMonth = Calendar.getInstance().get(Calendar.DATE);
		
		statusString = "SQL_STATUS_" + config.getServiceId();
		StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Active"));

		// The disk limit is given in MiB and scaled to bytes as a long, so 100 becomes 104857600
		// without int overflow; the queue is named "SQL_" plus the service id, and its first
		// argument is the negation of the only-streaming setting.
		queue = new PersistableQueue<>(!this.config.isOnlyStreaming(), String.valueOf("SQL_" + config.getServiceId()), null, this.config.getMaxSpaceOnDisk() * 1048576L);
		// Integer division on milliseconds: a delay of 9999 ms gives 9 and keeps the connection
		// open, while 10000 ms gives 10 and closes it after each pass.
		keepAliveConnection = (config.getLogTimeDelay()/1000 < 10);
		dbFunc = new Functions(config);
		
		// Loading the driver class registers it with DriverManager; an unknown connector loads
		// nothing, and a missing driver is only logged, so the failure shows up later in connect.
		try {
			if(this.config.getConnector().equalsIgnoreCase(MYSQL))
				Class.forName("com.mysql.jdbc.Driver");
			else if(this.config.getConnector().equalsIgnoreCase(SQL))
				Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
			else if(this.config.getConnector().equalsIgnoreCase(ORACLEDB))
				Class.forName("oracle.jdbc.driver.OracleDriver");
			else if(this.config.getConnector().equalsIgnoreCase(POSTGRESQL))
				Class.forName("org.postgresql.Driver");
			else if(this.config.getConnector().equalsIgnoreCase(SQLITE))
				Class.forName("org.sqlite.JDBC");
		} catch(Exception e) {
			logger.error(e.getMessage());
		}
		
		// Runs on the registry's shared executor, first after 30 s and then 30 s after each run
		// ends; locking on the sender keeps it off the connection while execute, clean or connect
		// hold it.
		alarmsFuture = WebLoggerRegistry.get(ScheduledExecutorService.class).scheduleWithFixedDelay(new Runnable() {
			public void run() {
				synchronized (SqlSender.this) {
					try {
						if(!isConnected())
							connect();
						// Each send has its own catch, so a failed alarm send still lets events go
						// out; a failed connect skips both.
						try {
							dbFunc.sendAlarms(connection);
						} catch(Exception e) {
							logger.error(e.getMessage());
						}
						try {
							dbFunc.sendEvents(connection);
						} catch(Exception e) {
							logger.error(e.getMessage());
						}
					} catch (SQLException e) {
						logger.error(e.getMessage());
					}
					// With a delay of 10 s or more, the connection used here is closed again, and
					// the next draining pass relies on initialize to reconnect.
					if (!SqlSender.this.keepAliveConnection)
						SqlSender.this.closeConnection();
				}
			}
		}, 30, 30, TimeUnit.SECONDS);
	}	
	
	@Override
	public void onStart() throws ISCTaskInitException, ISCTaskUrrecoverableException{
		// Two threads: one for the message generator that shares the queue with execute, one for
		// the optional external reader.
		scheduler = Executors.newScheduledThreadPool(2); 
		scheduler.scheduleWithFixedDelay(new SqlMessagesGenerator(config, queue), 
				config.getLogTimeDelay(), config.getLogTimeDelay(), TimeUnit.MILLISECONDS);
		
		// The reader is scheduled only when there are writable items, first after 30 s and then
		// every 60 s.
		if(config.getAuthorizationSet().getWritablesList()!=null 
				&& !config.getAuthorizationSet().getWritablesList().isEmpty()) {
			SqlExternalDataReader sqlreader = new SqlExternalDataReader(config);
			scheduler.scheduleWithFixedDelay(sqlreader, 30, 60, TimeUnit.SECONDS);
		}
	}


	@Override
	public void initialize() throws ISCTaskInitException, ISCTaskUrrecoverableException {
		
		// When the day of month changes, for example from 31 to 1, the daily counter starts again
		// from zero.
		if(dayOfMonth != Calendar.getInstance().get(Calendar.DATE)) {
			dayOfMonth = Calendar.getInstance().get(Calendar.DATE);
			dailyMessagesCounter = 0;
		}

		// Once the daily cap is reached, returns before any connect attempt.
		if(isMaxDailyEnabled && dailyMessagesCounter >= maxDailyMessages) {

			return;
		}
		
        // Retries every 10 seconds until connected or disposed; an interrupt during the wait marks
        // the sender disposed and ends the loop.
        while (!disposed && !isConnected())
			try {
				connect();
			} catch (Exception e) {
				logger.error(e.getMessage());
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e1) {
					disposed = true;
					logger.error(e1.getMessage());
					break;
				}
			}
	}

	@Override
	public synchronized void execute() throws ISCTaskException {

		// Stops at the first of dispose, a lost connection or an empty queue; the peek in sendData
		// relies on the queue not being empty here.
		while(!disposed && isConnected() && !queue.isEmpty())
			sendData();

		// Reports the remaining length even when the loop stopped early.
		ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
		
		if (disposed)
			closeConnection();
	}

	@Override
	public synchronized void clean() {
		
		/**
		 * Se connessione non keepalive la chiudo
		 */
		if (!keepAliveConnection)
			closeConnection();
	}
	
	@Override
	public void dispose() {
		// Set first so the loops in initialize and execute end at their next check; cancel(false)
		// lets an alarm pass already running finish.
		disposed = true;
		alarmsFuture.cancel(false);
		scheduler.shutdown();
		queue.close();
		StatusAppender.getInstance().put(statusString, new ServiceStatus(false, ""));
	}
	
	
	/**
	 * Chiude la connessione con il server
	 */
	private void closeConnection() {
		logger.info("Closing connection with database...");
		JdbcUtils.closeSilently(connection);
		logger.info("Connection closed");
	}
	
	/**
	 * Only a null insert result on a non-empty batch with the connection gone leaves the batch
	 * unsent; any other outcome, including an empty batch or a null result with the connection
	 * still open, is counted once, stamped as success and dequeued.
	 */
	public void sendData() {
		try {
			// The batch is only peeked and is dequeued after the insert and status updates. A
			// batch not written because the connection broke stays at the head and is sent again
			// once initialize() has connected again.
			List<LogData> inSending = queue.peek();
			/**
			 * Inserisco nelle tabelle
			 */
			if (dbFunc.insertLogData(connection, inSending) == null && !inSending.isEmpty() && !isConnected())
				return;
			
			//Subscription only: exchanged data counter increment
			if(LicenseManager.isSubscriptionLicense()) {
				try {
					// Adds the batch's row count to the exchanged-data total; a missing counter is
					// only logged and does not prevent the dequeue.
					WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.SQL, config.getServiceInstanceName(), inSending.size());
				} catch (Exception e) {
					logger.error("License is under subscription, but ExchangedDataCounter was not found");
				}
			}
			dailyMessagesCounter++;
			ISCServiceSchedulator.get().getISCTask(config.getServiceId()).getAttributes()
				.put(ISCTask.TaskAttribute.STATUS_MESSAGE.name(),"Success ("  + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")");
			StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Success ("  + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")"));
			queue.dequeue();
		}catch(IllegalStateException e) {
			logger.error("ERROR", e);
		}
	}
	
	public long getQueueSize() {
		return queue.getSize();
	}
	
	public boolean isConnected() {
		try {
			// A SQLException from isClosed is logged and treated as not connected.
			return connection != null && !connection.isClosed(); 
		} catch (SQLException e) {
			logger.error(e.getMessage());
		}
		return false;
	}

	public synchronized void connect() throws SQLException {
		// Opens a new connection only when there is none or it is closed; a null port becomes an
		// empty string, which getConnectionUrl leaves out.
		if(connection == null  || connection.isClosed())
			connection = DriverManager.getConnection(getConnectionUrl(config.getConnector(), config.getIpAddress(), config.getPort()!=null ? config.getPort().toString() : "",
					config.getDbName(), config.isSidOrSN(), config.getSid()), config.getUsername(), config.getPassword());
	}
	
	public String getConnectionUrl(String connector, String address, String port, String dbName, Boolean isSid, String sid) {
    	
		if(connector.equalsIgnoreCase(MYSQL))
			return "jdbc:mysql://" + address + (!StringUtils.isEmpty(port) ? ":" + port : "") + "/" + dbName;
		else if(connector.equalsIgnoreCase(SQL))
			return "jdbc:sqlserver://" + address + (!StringUtils.isEmpty(port) ? ":" + port : "") + ";databaseName=" + dbName;
		else if(connector.equalsIgnoreCase(ORACLEDB)) {
			
			// Oracle ignores dbName, uses sid and falls back to port 1521: with sid s1, a SID
			// gives jdbc:oracle:thin:@db:1521:s1 and otherwise the service-name form gives
			// jdbc:oracle:thin:@//db:1521/s1.
			if (isSid != null && isSid)
			{
				return "jdbc:oracle:thin:@" + address + ":"  + (!StringUtils.isEmpty(port) ? port : "1521") + ":" + sid;
			}
			else
				return "jdbc:oracle:thin:@//" + address + ":" + (!StringUtils.isEmpty(port) ? port : "1521") + "/" + sid;
		}
		else if(connector.equalsIgnoreCase(POSTGRESQL))
			return "jdbc:postgresql://" + address + (!StringUtils.isEmpty(port) ? ":" + port : "") + "/" + dbName;
		// Any connector not matched above yields null.
		return null;
	}
	
	
	@Override
	public void onDeleteService() {
		// Removing the service also removes the queue's data from disk.
		deleteQueue();
	}
	public void deleteQueue() {
		if (queue !=null)
		{
			queue.deleteFromDisk();
		}
	}
}
