package com.dranomex.weblogger.teamviewer;

import com.dranomex.weblogger.services.teamviewer.TeamviewerMsgBean;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.dao.repository.TeamviewerMessagesRepository;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.model.entity.TeamviewerMsgDAO;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.serviceconfig.TeamviewerServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.wall4iot.Wall4iotRequests;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingDeque;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Observer of event and variable sources. Each notification tries to reconnect, starts a queue
 * drain if none is running, then moves messages between the queue and the db.
 */
public class TeamviewerBrokerSender implements Observer {

	protected final static Logger logger = LoggerFactory.getLogger(TeamviewerBrokerSender.class);

	/**
	 * Capacity of the in-memory deque. doQueueCheck's 400/100 thresholds and the 200-message batch
	 * are sized against it: at 401 queued, 200 move to db, leaving 201.
	 */
	private int MAX_TEAMVIEWER_QUEUE_SIZE = 500;

	/**
	 * The client used to invoke and call methods from/to the broker
	 */
	private TeamviewerBrokerSync broker;

	/**
	 * The configuration for this TV Sender instance
	 */
	private TeamviewerServiceConfiguration serviceConfig;

	/**
	 * The internal queue used by the engine for sending messages
	 */
	private LinkedBlockingDeque<TeamviewerMsgBean> messagesQueue;

	/**
	 * Task used for sending messages to the broker
	 */
	private CompletableFuture<Void> sendingTask;

	/**
	 * Task used for retrieving messages from dB
	 */
	private CompletableFuture<Void> retrieveFromDbFuture;

	/**
	 * Task used for storing messages on db
	 */
	private CompletableFuture<Void> storeOnDbFuture;

	/**
	 * The helper used for decrypting user/password
	 */
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	/**
	 * Observed items (events, var status...)
	 */
	private List<Observable> observedItems;

	/**
	 * The repository used for interacting with Teamviewer table
	 */
	private TeamviewerMessagesRepository teamviewerRepository;

	/**
	 * Flag used for knowing if messages have been stored in DB
	 */
	private boolean hasMessagesOnDb = true;

	/**
	 * Task used for backing up queued messages on file
	 */
	private TeamviewerOnFileBackupper fileBackupperTask;

	/**
	 * The status name for this teamviewer service: is the key used for displaying connection status of this sender
	 */
	private String statusString;

	/**
	 * Used for storing daily messages
	 */
	private int dailyMessages;

	/**
	 * Used for refreshing daily messages
	 */
	private int currentDay = GregorianCalendar.getInstance().get(Calendar.DAY_OF_MONTH);

	/**
	 * Create new teamviewer sender
	 * @param config
	 * @throws Exception, if there is any issue in creating the broker
	 */
	public TeamviewerBrokerSender(TeamviewerServiceConfiguration config) throws Exception {
		this.teamviewerRepository = WebLoggerRegistry.get(JPARepositoryRegistry.class).getTeamviewerMessagesRepository();
		this.serviceConfig = config;
		this.statusString = "TEAMVIEWER_STATUS_" + serviceConfig.getServiceId();
		this.observedItems = new ArrayList<Observable>();
		// Bounded deque, so add* throws IllegalStateException when full instead of growing. It
		// must exist before the file retriever and backupper below, which share it.
		this.messagesQueue = new LinkedBlockingDeque<TeamviewerMsgBean>(MAX_TEAMVIEWER_QUEUE_SIZE);

		// Start file retriever
		new TeamviewerFromFileRetriever(messagesQueue, config.getServiceId()).start();

		// Start file backupper
		fileBackupperTask = new TeamviewerOnFileBackupper(messagesQueue, config.getServiceId());
		fileBackupperTask.start();

		try {
			// The configured port must be an MqttPort. A different type throws ClassCastException,
			// which the MqttException catch below does not handle.
			MqttPort port = (MqttPort) WebLoggerRegistry.get(XcfgService.class).getPort(config.getTeamviewerPortId());
			this.broker = new TeamviewerBrokerSync(port, config.getServiceId());
			broker.setQOS(config.getQOS());

			// Configure teamviewer broker sync
			if (!StringUtils.isEmpty(config.getWallixAccount())) {
				// A Wallix account takes precedence over credentials stored on the port.
				String user = Wall4iotRequests.retrieveUserFromWallixServer(config.getWallixAccount());
				String password = Wall4iotRequests.retrievePasswordFromWallixServer(config.getWallixAccount());
				broker.setUsername(user);
				broker.setPassword(password);
			} else if (!StringUtils.isEmpty(port.getUserName()) && !StringUtils.isEmpty(port.getPassword())) {
				// Port credentials are used only when both user and password are set. The stored
				// password is encrypted and decrypted here.
				broker.setUsername(port.getUserName());
				String password = port.getPassword();
				broker.setPassword(!StringUtils.isEmpty(password) ? crypter.decrypt(password) : null);
			}

			if (!StringUtils.isEmpty(config.getReceivedCommandsTopic())) {
				// The client is not connected yet, so the topic is kept and subscribed on every
				// successful connect.
				broker.subscribeTopic(config.getReceivedCommandsTopic());
			}


			// Set default callback for broker
			broker.setCallback(new MqttCallback() {

				/**
				 * Handle incoming messages on the received commands topic
				 */
				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					try {
						if (config.isCommandTopicEnabled()) {
							String receiveCommandTopic = config.getReceivedCommandsTopic();
							if (!StringUtils.isEmpty(receiveCommandTopic) &&  topic.equalsIgnoreCase(receiveCommandTopic)) {
								logger.debug("Incoming message on topic " + topic);
								logger.debug("Message:" + message.getPayload());
								// Handled on another thread so the MQTT callback thread is not
								// blocked while the response is built.
								CompletableFuture.runAsync(() -> {

									// Call message receiver
									TeamviewerMessageReceiverEResponse responder = new TeamviewerMessageReceiverEResponse(config);

									// Check if it is a numerical or a string message
									ReceivableMessage receivedMessage = null;
									// Decoded with the platform default charset.
									String incomingMessage = new String(message.getPayload()); 
									// Payloads containing "devAliases" are parsed as string
									// messages; everything else is parsed as numerical.
									receivedMessage = !incomingMessage.contains("devAliases") ?
											new ReceivableMessageNumerical(incomingMessage) :
												new ReceivableMessageString(incomingMessage);

											// A null result means no response is sent.
											ISendableMessage outcomingMessage = responder.TheMessageChooser(receivedMessage);

											// The message is put, if correct, in sendingQueue
											if (outcomingMessage != null) {
												try {
													final TeamviewerMsgBean msg = TeamviewerMessageBuilder.builder()
															.setServiceId(config.getServiceId())
															.setTopic(config.getTelemetryTopic())
															.setCreationDate(new Date())
															.setIsCommand(true)
															.setMessage(outcomingMessage.toJson())
															.build();
													// Command responses go to the front so they are sent
													// before queued telemetry.
													addPriorityMessageToQueue(msg);
												}catch (Exception e1) {
													logger.error("Error during sending response: " + e1.getMessage());
												}
												logger.debug("Response message created and added in queue at "+new Date());
											}
											else {
												System.out.println("No response provided to incoming message on topic " + topic);
											}
								});
							}
						}
					}catch (Exception e) {
						logger.error(e.getMessage());
						// Only failures before the async handoff reach here; errors inside the
						// async task never do.
						throw e;
					}
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					// A new formatter per call, since SimpleDateFormat is not thread-safe and
					// callbacks can overlap.
					SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss");
					StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Success ("+formatter.format(new Date())+")"));
				}

				@Override
				public void connectionLost(Throwable cause) {
					logger.error(cause.getMessage());
					StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Connection problems. Retry..."));
					try {
						StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Trying connecting..."));
						// One immediate reconnect. If it fails, broker.connect starts the
						// background connection checker.
						broker.connect();
					} catch (MqttException e) {
						StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Connection problems. Retry..."));
						logger.error(e.getMessage());
					}
				}
			});
		} catch (MqttException e) {
			StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Something wrong initializating service..."));
			logger.error(e.getMessage());
		}
	}

	/**
	 * Initialize connection with broker
	 */
	public void connect() {
		try {
			StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Trying connecting..."));
			// On failure the broker starts its own background checker, so no retry is scheduled
			// here.
			broker.connect();
		} catch (Exception e) {
			StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Connection problems. Retry..."));
			logger.error(e.getMessage());
		}
	}

	/**
	 * Stop observing components and disconnect from broker
	 */
	public void dispose() {
		// Disconnect first, then unregister, so no later update tries to reconnect.
		broker.disconnect();
		for (Observable obs: observedItems)
			obs.deleteObserver(this);
		fileBackupperTask.dispose();
	}

	/**
	 * Push a message to queue, used for priority commands
	 * @param msg
	 */
	public void addPriorityMessageToQueue(TeamviewerMsgBean msg) {
		try {
			// When full, the front element (the next to be sent) is dropped to make room.
			messagesQueue.addFirst(msg);
		}catch (IllegalStateException e) {
			messagesQueue.pollFirst();
			messagesQueue.addFirst(msg);
		}
	}

	/**
	 * Push a message to queue
	 * @param msg
	 */
	public void addMessageToQueue(TeamviewerMsgBean msg) {
		try {
			// When full, the oldest element at the front is dropped so the newest is kept.
			messagesQueue.addLast(msg);
		}catch (IllegalStateException e) {
			// The message queue is full! Let's remove the oldest elem
			messagesQueue.pollFirst();
			messagesQueue.addLast(msg);
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// If day changes, refresh maxDaily messages
		if (GregorianCalendar.getInstance().get(Calendar.DAY_OF_MONTH) != currentDay) {
			currentDay = GregorianCalendar.getInstance().get(Calendar.DAY_OF_MONTH);
			dailyMessages = 0;
		}
		try {
			// First of all, check for connection
			if (!broker.isConnected()) {
				try {
					StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Trying connecting..."));
					broker.connect();
				} catch (MqttException e) {
					StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Connection problems. Retry..."));
					logger.error(e.getMessage());
				}
			}
			// Then, proceed with queue dump
			if (broker.isConnected()
					&& (sendingTask == null || sendingTask.isDone())) {
				sendingTask = CompletableFuture.runAsync(() -> {
					// With the limit on and, say, a max of 1000, nothing is sent after 1000
					// messages until the day changes.
					if (!serviceConfig.isMaxDailyMessagesEnabled() ||
							(serviceConfig.isMaxDailyMessagesEnabled() && dailyMessages < serviceConfig.getMaxDailyMessages())) {
						while (broker.isConnected() && !messagesQueue.isEmpty()) {
							try {
								// Re-checked per message so the limit can stop a drain midway.
								if (serviceConfig.isMaxDailyMessagesEnabled() && dailyMessages >= serviceConfig.getMaxDailyMessages())
									return;
								if (!serviceConfig.isMaxDailyMessagesEnabled() || serviceConfig.isMaxDailyMessagesEnabled())
									broker.publish(messagesQueue.peekFirst().getMessage(), messagesQueue.peekFirst().getTopic());
								messagesQueue.pollFirst();
								dailyMessages++;
							}catch (MqttException e1) {
								logger.error(e1.getMessage());
								// The head stays first and this drain ends; the next update retries it.
								return;
							}catch (Exception e1) {
								logger.error(e1.getMessage());
								// A head that cannot be published (e.g. an invalid topic) is dropped, so it
								// neither spins the loop nor blocks the queue.
								messagesQueue.pollFirst();
							}
						}
					}
				});
			}
			// Runs on every update, connected or not.
			doQueueCheck();
		} catch (Throwable t) {
			logger.error(t.getMessage());
		}
	}

	/**
	 * Check for save in db part.
	 * If queue size > 400 some elements are saved on db
	 * If queue size < 100 some elements are retrieved from db
	 */
	private void doQueueCheck() {
		// In streaming-only mode nothing is stored; overflow is handled only by dropping in the
		// add methods.
		if (!serviceConfig.isOnlyStreaming() && messagesQueue.size() > 400) {
			// Too much elements in queue list. Save some of them on dB
			storeMessagesOnDb();
		} else if (messagesQueue.size() < 100 && hasMessagesOnDb) {
			// Few elements in queue list. Try to retrieve some of them from db
			retrieveMessagesFromDb();
		}
	}

	/**
	 * Add some observable to current object
	 * It may be:
	 *  -VarStatus
	 *  -EventStatus
	 * @param obs
	 */
	@SuppressWarnings("deprecation")
	public void addObservable(Observable obs) {
		// Registered first, then remembered so dispose can unregister it.
		obs.addObserver(this);
		observedItems.add(obs);
	}

	/**
	 * Called by doQueueCheck, the corresponding method stores last queued messages on db.
	 */
	private void storeMessagesOnDb() {
		try {
			logger.warn("Queue size for TEAMVIEWER service " + serviceConfig.getServiceId() + " is " + messagesQueue.size() + ". Starting saving some messages on db");
			if (storeOnDbFuture != null && !storeOnDbFuture.isDone())
				return;
			List<TeamviewerMsgDAO> toSave = new ArrayList<>();
			for (int i = 0; i < 200; i++) {
				// Takes the 200 newest from the tail; the oldest stay queued for sending first.
				TeamviewerMsgBean msgToSave = messagesQueue.pollLast();
				toSave.add(new TeamviewerMsgDAO(msgToSave.getServiceId(), msgToSave.getTopic(), msgToSave.getMessage(), msgToSave.getCreationDate(), msgToSave.isCommand()));
			}
			if (storeOnDbFuture == null || storeOnDbFuture.isDone()) {
				storeOnDbFuture = CompletableFuture.runAsync(() -> {
					for (TeamviewerMsgDAO msg : toSave)
						teamviewerRepository.save(msg);
					// Set after the saves so a later low-queue check reads them back.
					hasMessagesOnDb = true;
					logger.warn(toSave.size() + " messages for TEAMVIEWER service " + serviceConfig.getServiceId() + " stored on db");
				});
			}
		}catch (Exception e) {
			logger.error("Error in storing messages on db: " + e.getMessage());
		}
	}

	/**
	 * Called by doQueueCheck, the corresponding method retrieves some messages from db
	 */
	private void retrieveMessagesFromDb() {
		try {
			logger.warn("Retrieve messages for TEAMVIEWER service " + serviceConfig.getServiceId() + " from db");
			List<TeamviewerMsgDAO> retrievedDAO = teamviewerRepository.findAllTeamviewerMessagesLimited100(serviceConfig.getServiceId());
			// An empty result clears the flag, so db reads stop until a store sets it again.
			if (retrievedDAO != null && !retrievedDAO.isEmpty())
				hasMessagesOnDb = true;
			else
				hasMessagesOnDb = false;
			if (retrieveFromDbFuture == null || retrieveFromDbFuture.isDone()) {
				List<TeamviewerMsgBean> retrieved = new ArrayList<>();
				retrieveFromDbFuture = CompletableFuture.runAsync(() -> {
					for (TeamviewerMsgDAO msgDao : retrievedDAO) {
						try {
							// The row is deleted before re-queuing so it is not read twice.
							teamviewerRepository.delete(msgDao);
							TeamviewerMsgBean msg = TeamviewerMessageBuilder.builder()
									.setServiceId(msgDao.getServiceId())
									.setTopic(msgDao.getTopic())
									.setCreationDate(msgDao.getCreationDate())
									.setIsCommand(msgDao.isCommand())
									.setMessage(msgDao.getMessage()).build();
							retrieved.add(msg);
						}catch (Exception e1) {
							logger.error("Impossible to create teamviewer message: " + e1.getMessage());
						}
					}
					// Appended at the tail, behind messages queued meanwhile. Triggered below 100
					// queued, which leaves more than 400 free slots.
					messagesQueue.addAll(retrieved);
					logger.warn(retrieved.size() + " messages for TEAMVIEWER service " + serviceConfig.getServiceId() + " retrieved from db");
				});
			}
		}catch (Exception e) {
			logger.error("Error retrieving messages from db: " + e.getMessage());
		}
	}
}
