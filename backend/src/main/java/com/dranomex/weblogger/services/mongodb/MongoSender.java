/*
 * Sends one service's messages to a MongoDB database on the task framework's schedule. Messages
 * reach a shared PersistableQueue from two sources: the periodic generator started in onStart, and
 * alarm or event notifications received through update, which are queued with priority. Each
 * cycle, initialize rolls the daily counter over and retries the connection until it succeeds or
 * the task is disposed. Then execute drains the queue one message at a time, and each message is
 * removed only after its insert succeeds. dispose stops both producers and closes the queue. The
 * next execute then closes the client, because the disposed flag is volatile and shared across
 * threads.
 */
package com.dranomex.weblogger.services.mongodb;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.isctasks.ISCServiceSchedulator;
import com.dranomex.weblogger.isctasks.ISCTask;
import com.dranomex.weblogger.isctasks.ISCTaskException;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.isctasks.ISCTaskInitException;
import com.dranomex.weblogger.isctasks.ISCTaskUrrecoverableException;
import com.dranomex.weblogger.lv.ExchangedDataCounter;
import com.dranomex.weblogger.lv.LicenseManager;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.NewActiveAlarmsCompiler2;
import com.dranomex.weblogger.messageCompilers.NewEventsCompiler2;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.serviceconfig.MongodbServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.mongodb.ConnectionString;
import com.mongodb.client.ListDatabasesIterable;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MongoSender extends ISCTask implements Observer {
	
	protected static final Logger logger = LoggerFactory.getLogger(MongoSender.class);
	/**
	 * Stays null until connect runs; isConnected tests only this reference and never checks the
	 * server.
	 */
	private MongoClient client = null;
	private ConnectionString connectionString = null;
	private MongoDatabase database = null;
	  
	private MongodbServiceConfiguration config;
	private ScheduledExecutorService scheduler;
	private PersistableQueue<MongodbMsg> queue;
	/**
	 * Day of month of the last rollover, compared in initialize to reset dailyMessagesCounter when
	 * the date changes.
	 */
	private int dayOfMonth;
	private int maxDailyMessages;
	/**
	 * Counts messages published since the last day change and is incremented once per successful
	 * sendData.
	 */
	private int dailyMessagesCounter = 0;
	private boolean isMaxDailyEnabled;
	/**
	 * Volatile because dispose sets it on one thread while the retry loop and the drain loop read
	 * it on others.
	 */
	private volatile boolean disposed = false;
	private String statusString;

	public MongoSender(MongodbServiceConfiguration config) {
		// Passes the configured log delay in milliseconds to the base task as its period, with an
		// initial delay of zero.
		super(config.getServiceId(), config, 0L, config.getLogTimeDelay(), TimeUnit.MILLISECONDS);
		this.config = config;
		dayOfMonth=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		statusString = "MONGODB_STATUS_"+config.getServiceId();
		StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Active"));
		// Disk persistence is on unless the service is streaming-only; the disk limit is given in
		// megabytes and turned into bytes, so 10 becomes 10 * 1024 * 1024 = 10485760.
		queue = new PersistableQueue<>(!this.config.isOnlyStreaming(),
				String.valueOf("MONGODB_"+ config.getServiceId()),
				null, this.config.getMaxSpaceOnDisk() * 1024L * 1024L);
	
		try {
			// The SRV scheme needs a host name with DNS SRV records and no port. User and password
			// are percent-encoded, so ':', '@' or '/' in them do not change how the string is parsed.
			connectionString = new ConnectionString("mongodb+srv://"+URLEncoder.encode(config.getUsername(), "UTF-8").replace("+", "%20")+":"+URLEncoder.encode(config.getPassword(), "UTF-8").replace("+", "%20")+"@"+config.getIpAddress()+"/?retryWrites=true&w=majority");
		}
		catch(Exception e) {
			// On failure connectionString stays null and only the error is logged; connect will
			// then fail on each retry.
			logger.error(e.getMessage());
		}
		//add observers to observe if AlarmStatus and EventStatus (who are sending notifications) changes:
		WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
		WebLoggerRegistry.get(EventStatus.class).addObserver(this);
	}

	@Override
	public void onStart() throws ISCTaskInitException, ISCTaskUrrecoverableException {
		// A single thread is enough, so generator runs never overlap each other.
		scheduler = Executors.newScheduledThreadPool(1);
		// The first generated message appears one full delay after start, not immediately.
		scheduler.scheduleWithFixedDelay(new MongoDbMessagesGenerator(config, queue), config.getLogTimeDelay(), config.getLogTimeDelay(), TimeUnit.MILLISECONDS);
	}

	@Override
	public void initialize() throws ISCTaskInitException, ISCTaskUrrecoverableException {

		// A day change is detected from the day of the month only; for example, going from the
		// 14th to the 15th resets the counter to zero.
		if (dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
		{
			dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			dailyMessagesCounter = 0;
		}
		// Once the daily cap is enabled and reached, this cycle skips reconnecting and returns
		// early.
		if (isMaxDailyEnabled && dailyMessagesCounter >= maxDailyMessages)
		{
			return;
		}
		// Retries until a connection succeeds or the task is disposed, pausing 10 seconds after
		// each failed attempt.
		while(!disposed && !isConnected())
		{
			try {
				connect();
			}
			catch (Exception e) {
				logger.error(e.getMessage());
				try {
					Thread.sleep(10000);
				}
				catch (InterruptedException ie) {
					// An interruption is treated as a shutdown request, which ends this loop and
					// the drain loop in execute.
					disposed = true;
					logger.error(ie.getMessage());
					break;
				}
			}
		}

	}

	@Override
	public void execute() throws ISCTaskException {
		// Sends messages one by one while connected and not disposed; messages that remain stay in
		// the queue for the next cycle.
		while(!disposed && isConnected() && !queue.isEmpty())
		{
			sendData();
		}
		ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
		// Closing happens here, after the drain loop, rather than in dispose, so an active send is
		// not cut off mid-insert.
		if (disposed)
		{
			closeConnection();
		}
	}

	@Override
	public void clean()
	{
		
	}

	@Override
	public void dispose()
	{
		this.disposed = true;
		WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
		WebLoggerRegistry.get(EventStatus.class).deleteObserver(this);
		// shutdown lets a generator run that is already in progress finish, but no new runs start.
		scheduler.shutdown();
		this.queue.close();
		// Marks the service inactive in the shared status map under the same key the constructor
		// registered.
		StatusAppender.getInstance().put(statusString, new ServiceStatus(false, ""));

	}
	

	private void closeConnection() {
		logger.info("Closing connection with database...");
		if (client != null)
		{
			try {
				client.close();
			}
			catch(Exception e) {
				logger.error(e.getMessage());
			}
		}
		logger.info("Connection closed");
	}
	
	//publish data to MongoDB:
	public void sendData() 
	{
		MongodbMsg inSending = null;
		try {
			// Peek rather than dequeue, so a failed insert leaves the message at the head of the
			// queue to be retried.
			inSending = queue.peek();
			publish(inSending.getMessage());
			queue.dequeue();

			// The number of variables is estimated by counting "varId" substrings; for example, a
			// message with three variable entries adds 3 to the exchanged-data counter.
			int variablesCount = StringUtils.countMatches(inSending.getMessage(), "varId");

			if(LicenseManager.isSubscriptionLicense())
			{
				try
				{
					WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.MONGODB, config.getServiceInstanceName(), variablesCount);
				}
				catch (Exception ex)
				{
					logger.error("License is under subscription, but ExchangedDataCounter was not found");
				}
			}
			
			// Updated after the licensing step whatever its outcome, since the message has already
			// been published.
			dailyMessagesCounter ++;
			//set status:
			ISCServiceSchedulator.get().getISCTask(config.getServiceId()).getAttributes().put(ISCTask.TaskAttribute.STATUS_MESSAGE.name(),"Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")");
		    StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")"));
			
		}
		catch (IllegalStateException e)
		{
			// Only IllegalStateException is caught here; other exceptions from peek or publish
			// propagate to execute.
			logger.error(e.getMessage());
		}
	}
	
	public long getQueueSize()
	{
		return queue.getSize();
	}
	
	public boolean isConnected()
	{
		return client != null;
	}

	public void connect() throws Exception
	{
		// Each call builds a new client from the stored connection string and assigns it to the
		// field before validation.
		client = MongoClients.create(connectionString);
		if (client == null)
		{
			throw new Exception("Il client Mongo non pu\u00f2 essere istanziato. Controllare la stringa di connessione! connectionString="+connectionString);
		}
		
		// Listing the databases forces a round trip to the server; an empty listing is treated as
		// a bad connection string.
		ListDatabasesIterable<Document> listDatabases = client.listDatabases();
		if (listDatabases == null || 
			listDatabases.iterator() == null || 
			!listDatabases.iterator().hasNext())
		{
			throw new Exception("Controllare la stringa di connessione! connectionString="+connectionString);
		}

		// The database is selected only after the server has answered, so publish always writes to
		// a validated connection.
		createDatabase(config.getDbName());
		
		
		logger.debug("Connessione al db Mongodb, connectionString='{}', user='{}'", connectionString, config.getUsername());	
		
	}

	//checking if collections are present and if not, to create them:
	private void createDatabase(String dbName)
	{
		// Falls back to the database "dranomex" when the configured name is blank.
		dbName = StringUtils.isBlank(dbName) ? "dranomex" : dbName;
		database = client.getDatabase(dbName);

		// The four collections are created only when the database has no collections at all; a
		// database with any collection is left unchanged.
		if (database.listCollectionNames() == null
				|| database.listCollectionNames() == null
				|| !database.listCollectionNames().iterator().hasNext()) {
			database.createCollection("ALARMS");
			database.createCollection("EVENTS");
			database.createCollection("TELEMETRY");
			database.createCollection("OTHERS");

		}

		
	}
	
	//publish data to MongoDB:
	public void publish(String message) {

		// A null or empty message, or a missing client or database, is skipped silently, so
		// sendData still dequeues it.
		if (client != null && !StringUtils.isEmpty(message)) {
			if(database != null)
			{
				MongoCollection<Document> collection = null;
				// Routing goes by substring, checked in this order: a message containing both
				// "EventsList" and "telemetryDataList" goes to EVENTS, and one containing none of
				// the three keys goes to OTHERS.
				if (message.contains("activeAlarmsList"))
				{
					//the message is on Collection AlarmsList
					collection = database.getCollection("ALARMS");
				} 
				else if(message.contains("EventsList"))
				{
					//the message is on Collection EventsList
					collection = database.getCollection("EVENTS");
				} 
				else if (message.contains("telemetryDataList"))
				{
					//the message is on Collection TelemetryDataList
					collection = database.getCollection("TELEMETRY");
				}
				else {	
					//the message is on Collection Others
					collection = database.getCollection("OTHERS");
				}
				
				// The message must be a JSON object; Document.parse throws otherwise, and the
				// message then stays in the queue.
				collection.insertOne(Document.parse(message));
				
				logger.debug("SCRIVO SU MONGODB QUESTO MESSAGGIO="+message);
			}


		}
	}
	
	
	//manage updates from observers:
	@Override
	public void update(Observable o, Object arg) {
		
		//if our observer (AlarmStatus/EventStatus) has changed, I add a message in queue with priority:
		if(o instanceof EventStatus) {
			//EventsList:
			manageEvent(arg);
		}
		// The check is not exclusive with the event branch; each observable type is handled on its
		// own.
		if (o instanceof AlarmStatus) {
			//Active Alarm:
			manageAlarm(arg);						
		}  
	}

	private void manageAlarm(Object arg) {
		//Active Alarms:
		int alarmId = (int) arg;
		// A synthetic ACTIVE alarms request for this single id, stamped with the current time, so
		// the compiler can build the alarm message on its own.
		ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.ALARMS, ReceivableMessage.Operations.ACTIVE, null, Arrays.asList(alarmId), null, null, new Date().getTime(), null, null);
		IMessageCompiler compiler = new NewActiveAlarmsCompiler2(config);
		ISendableMessage message = compiler.getCompiledMessage(fakeMess);
		if(message != null) {
			logger.debug("Alarm triggered has to be sent on Mqtt. Adding message in queue with priority");
			MongodbMsg mes = new MongodbMsg();
			mes.setServiceId(config.getServiceId());
			mes.setCreationDate(new Date());
			mes.setMessage(message.toJson());
			// Priority insertion lets alarm messages bypass the ordinary queue order used for
			// periodic messages.
			queue.addWithPriority(mes);
		}
	}

	private void manageEvent(Object arg) {
		
		int eventId = (int) arg;
		EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);
		// For on-change events only the switch to on produces a message; a notification while the
		// event is off returns without queueing anything.
		if (WebLoggerRegistry.get(XvarService.class).isOnChangeEvent(eventId))
		{
			if (!eventStatus.isEventOn(eventId))
			{
				return;
			}
		}
		IMessageCompiler compiler = new NewEventsCompiler2(config);
		// Unlike the alarm request, this one carries no timestamp.
		ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.EVENTS, ReceivableMessage.Operations.ACTIVE, null, Arrays.asList(eventId), null, null, null, null, null);
		ISendableMessage message = compiler.getCompiledMessage(fakeMess);
		if(message != null) {
			logger.debug("Event triggered has to be sent on Mqtt. Adding message in queue with priority");
			logger.debug("Generated event message: " + message.toJson());
			MongodbMsg mes = new MongodbMsg();
			mes.setServiceId(config.getServiceId());
			mes.setCreationDate(new Date());
			mes.setMessage(message.toJson());
			queue.addWithPriority(mes);
		}
	}
	
	@Override
	public void onDeleteService()
	{
		// Deleting the service also removes the persisted queue, so messages not yet sent are
		// discarded.
		deleteQueue();
	}
	
	public void deleteQueue()
	{
		if(queue != null) 
		{
			queue.deleteFromDisk();
		}
	}

}
