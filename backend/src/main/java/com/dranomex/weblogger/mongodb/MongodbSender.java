/*
 * Sits between observed sources and a MongodbSync connection, using one bounded deque that is also
 * shared with the two file threads started in the constructor. Each notification from an
 * Observable registered through addObservable runs update. update reconnects if needed and starts
 * at most one async task that publishes from the head of the queue. It then runs doQueueCheck,
 * which moves tail messages into the repository when the queue grows past 400, or reloads up to
 * 100 of them when it falls below 100. dispose disconnects, detaches this observer from every
 * observable and stops the backup thread.
 */
package com.dranomex.weblogger.mongodb;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.dao.repository.MongodbMessagesRepository;
import com.dranomex.weblogger.model.entity.MongodbMsgDAO;
import com.dranomex.weblogger.serviceconfig.MongodbServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Gestione della coda messaggi per Mongodb. Metodo update avviato ad ogni aggiornamento degli observable. 
 * Si preoccupa di controllare la coda di Mongodb e processare i messaggi. In caso la coda sia troppo piena, 
 * i messaggi vengono salvati su db ogni volta che la coda supera i 400 elementi. I messaggi vengono salvati
 * a blocchi di 200 elementi per volta. Quando la coda scende sotto i 100 elementi, vengono cercati i
 * messaggi su db a blocchi di 100 per non far esplodere la memoria.
 */
public class MongodbSender implements Observer{
	
	protected final static Logger logger = LoggerFactory.getLogger(MongodbSender.class);
	/**
	 * Capacity of the deque. Spilling starts above 400, so at least 401 messages are queued when
	 * storeMessagesOnDb polls its 200. For example, 401 messages leave 201 in the queue.
	 */
	private int MAX_MONGODB_QUEUE_SIZE = 500;
	private MongodbSync sincronizer;
	private MongodbServiceConfiguration serviceConfig;
	private LinkedBlockingDeque<MongodbMsgDAO> messagesQueue;
	private CompletableFuture<Void> sendingTask;
	private CompletableFuture<Void> retrieveFromDbFuture;
	private CompletableFuture<Void> storeOnDbFuture;
	private List<Observable> observedItems;
	private MongodbMessagesRepository mongodbRepository;
	/**
	 * Starts true, so the first low-queue check queries the repository even if nothing was stored
	 * in this run. It is cleared when a query returns no rows, and set again by each completed
	 * store task.
	 */
	private boolean hasMessagesOnDb = true;
	private MongodbOnFileBackupper fileBackupperTask;
	private String statusString;
	
	// conteggio messaggi inviati nel giorno corrente
	private int dailyMessages;
	/**
	 * Holds the Calendar.DAY_OF_WEEK_IN_MONTH value last seen; update resets dailyMessages
	 * whenever the current value differs.
	 */
	private int currentDay;

	public MongodbSender(MongodbServiceConfiguration config) throws Exception {
		mongodbRepository = WebLoggerRegistry.get(JPARepositoryRegistry.class).getMongodbMessagesRepository();
		currentDay = GregorianCalendar.getInstance().get(Calendar.DAY_OF_WEEK_IN_MONTH);
		serviceConfig = config;
		statusString = "MONGODB_STATUS_" + serviceConfig.getServiceId();
		observedItems = new ArrayList<Observable>();
		// Bounded: addFirst and addLast throw IllegalStateException when 500 messages are queued,
		// which the two add methods catch to make room.
		messagesQueue = new LinkedBlockingDeque<MongodbMsgDAO>(MAX_MONGODB_QUEUE_SIZE);

		// backup su file
		new MongodbFromFileRetriever(messagesQueue, config.getServiceId()).start();
		fileBackupperTask = new MongodbOnFileBackupper(messagesQueue, config.getServiceId());
		fileBackupperTask.start();
		
		sincronizer = new MongodbSync(config);
	}
	
	public void connect() {
		try {
			StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Trying connecting..."));
			sincronizer.connect();
			StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Connected!"));
		} catch (Exception e) {
			StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Connection problems. Retry..."));
			logger.error(e.getMessage());
		}
	}
	
	public void dispose() {
		sincronizer.disconnect();
		for(Observable obs : observedItems) {
			obs.deleteObserver(this);
		}
		fileBackupperTask.dispose();
	}

	/**
	 * Puts the message at the head so the drain loop publishes it next. When the queue is full, it
	 * discards the current head, which is the message that would otherwise have gone out next.
	 */
	public void addPriorityMessageToQueue(MongodbMsgDAO msg) {
		try {
			this.messagesQueue.addFirst(msg);
		}
		catch(IllegalStateException e) {
			messagesQueue.pollFirst();
			this.messagesQueue.addFirst(msg);
		}
	}

	/**
	 * Appends at the tail. When the queue is full, it drops the head, the oldest pending message,
	 * so the newest one is kept.
	 */
	public void addMessageToQueue(MongodbMsgDAO msg) {
		try {
			this.messagesQueue.addLast(msg);
		}
		catch(IllegalStateException e) {
			messagesQueue.pollFirst();
			this.messagesQueue.addLast(msg);
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// Runs on every notification, so the reset happens on the first update after the calendar
		// field changes.
		if(GregorianCalendar.getInstance().get(Calendar.DAY_OF_WEEK_IN_MONTH) != currentDay) {
			currentDay = GregorianCalendar.getInstance().get(Calendar.DAY_OF_WEEK_IN_MONTH);
			this.dailyMessages = 0;
		}
		try {
			if(!sincronizer.isConnected()) {
				try {
					StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Trying connecting..."));
					sincronizer.connect();
					StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Connected!"));
				} catch (Exception e) {
					StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Connection problems. Retry..."));
					logger.error(e.getMessage());
				}
			}
			// At most one drain task runs at a time. While it is running, further updates only
			// reconnect and check the queue size.
			if(sincronizer.isConnected() && (this.sendingTask == null || this.sendingTask.isDone())) {
				sendingTask = CompletableFuture.runAsync(() -> {
					while(sincronizer.isConnected() && !messagesQueue.isEmpty()) {
						try {
							// The message is read with peek and removed only after publish
							// returns. If publish throws, the message stays at the head and is
							// retried while the connection reports itself as connected.
							sincronizer.publish(messagesQueue.peekFirst().getMessage());
							messagesQueue.pollFirst();
							dailyMessages++;
						} catch(Exception t) {
							logger.error(t.getMessage());
						}
					}
				});
			}
			// Runs whether or not the connection succeeded, so spilling and reloading continue
			// while MongoDB is unreachable.
			doQueueCheck();
		}
		catch(Throwable t) {
			logger.error(t.getMessage());
		}
	}
	
	/**
	 * Esegue un controllo sulla size della coda.
	 */
	private void doQueueCheck() {
		// Examples: 450 queued and spilling allowed leads to a store. 80 queued with
		// hasMessagesOnDb true leads to a reload. 250 queued does neither. With onlyStreaming,
		// nothing is stored and reloads still happen.
		if(!serviceConfig.isOnlyStreaming() && messagesQueue.size() > 400) {
			storeMessagesOnDb();
		}
		else if(messagesQueue.size() < 100 && hasMessagesOnDb) {
			retrieveMessagesFromDb();
		}
	}

	/**
	 * Aggiunge un observable al servizio di sincronizzazione
	 * @param obs
	 */
	public void addObservable(Observable obs) {
		observedItems.add(obs);
		obs.addObserver(this);
	}
	
	private void storeMessagesOnDb() {
		// Skips the call while the previous save is running. Otherwise another 200 messages would
		// be taken from the queue.
		if(storeOnDbFuture != null && !storeOnDbFuture.isDone()) {
			return;
		}
		try {
			logger.warn("Queue size for mongodb service " + serviceConfig.getServiceId() + " is " + messagesQueue.size() + ". Starting saving some messages on db");
			List<MongodbMsgDAO> toSave = new ArrayList<MongodbMsgDAO>();
			// Polling happens on the caller's thread before the async save starts, so the 200
			// newest messages leave the queue at once. Each is copied into a fresh MongodbMsgDAO
			// holding the service id, message and creation date.
			for(int i = 0;i < 200;i++) {
				MongodbMsgDAO msgToSave = messagesQueue.pollLast();
				toSave.add(new MongodbMsgDAO(msgToSave.getServiceId(), msgToSave.getMessage(), msgToSave.getCreationDate()));
			}
			if(storeOnDbFuture == null || storeOnDbFuture.isDone()) {
				storeOnDbFuture = CompletableFuture.runAsync(() -> {
					for(MongodbMsgDAO msg : toSave) {
						mongodbRepository.save(msg);
					}
					// Set only after every save succeeds. If a save throws, the task ends without
					// setting the flag or logging.
					hasMessagesOnDb = true;
					logger.warn(toSave.size() + " messages for mongodb service " + serviceConfig.getServiceId() + " stored on db");
				});
			}
		}
		catch(Exception e) {
			logger.error("Error in storing messages on db: " + e.getMessage());
		}
	}
	
	private void retrieveMessagesFromDb() {
		try {
			logger.warn("Retrieve messages for mongodb service " + serviceConfig.getServiceId() + " from db");
			// The query runs synchronously on the notifying thread, and hasMessagesOnDb follows
			// its result even if the async step below is skipped.
			List<MongodbMsgDAO> retrievedDAO = mongodbRepository.findAllMongodbMessagesLimited100(serviceConfig.getServiceId());
			hasMessagesOnDb = retrievedDAO != null && !retrievedDAO.isEmpty();
			// If a previous reload is still running, the rows fetched here are not processed. They
			// stay in the repository because rows are deleted only inside the task.
			if(this.retrieveFromDbFuture == null || retrieveFromDbFuture.isDone()) {
				List<MongodbMsgDAO> retrieved = new ArrayList<MongodbMsgDAO>();
				retrieveFromDbFuture = CompletableFuture.runAsync(() -> {
					for(MongodbMsgDAO msgDao : retrievedDAO) {
						try {
							// Each row is deleted before its message is rebuilt. If building
							// fails, the error is logged and that message is not put back in the
							// queue.
							mongodbRepository.delete(msgDao);
							MongodbMsgDAO msg = MongodbMessageBuilder.builder()
									.setServiceId(msgDao.getServiceId())
									.setCreationDate(msgDao.getCreationDate())
									.setMessage(msgDao.getMessage())
									.build();
							retrieved.add(msg);
						}
						catch(Exception e) {
							logger.error("Impossible to create Mongodb message: " + e.getMessage());
						}
					}
					// Reloaded messages join the tail, behind anything queued in the meantime.
					messagesQueue.addAll(retrieved);
					logger.warn(retrieved.size() + " messages for Mongodb service " + serviceConfig.getServiceId() + " retrieved from db");
				});
			}
		}
		catch(Exception e) {
			logger.error("Error retrieving messages from db: " + e.getMessage());
		}
	}
	
}
