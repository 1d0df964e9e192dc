/*
 * Owns a bounded deque of outgoing messages for one service and drains it over an MQTT connection
 * whenever an observed producer notifies. Producers add at the tail with addMessageToQueue.
 * Command replies built in the MQTT callback go to the head through addPriorityMessageToQueue, and
 * both methods drop the head when the queue is full. update resets the daily counter on a new day,
 * reconnects if needed, and starts at most one asynchronous drain task. That task publishes from
 * the head and removes a message only after publish succeeds. When the service is not
 * streaming-only, three helper threads share the same deque for restoring from file, backing up to
 * file, and exchanging messages with the db.
 */
package com.dranomex.weblogger.hono;

import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.services.hono.HonoMsg;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * The Class HonoBrokerSender sends the messages of one Hono service through a HonoSyncBroker.
 * Messages wait in a bounded queue, drained each time an observed sender (telemetry, alarms,
 * events) notifies. Unless the service is streaming-only, the queue is restored from and backed
 * up to file, and HonoChecker moves messages between the queue and the db.
 */
public class HonoBrokerSender implements Observer {

	/** The logger. */
	protected static final Logger logger = LoggerFactory.getLogger(HonoBrokerSender.class);

	/** Capacity of the queue; HonoChecker thresholds (400 / 100) are sized against it. */
	private int MAX_HONO_QUEUE_SIZE = 500;

	/** Connection to the Hono MQTT broker */
	private HonoSyncBroker broker;

	/** The Hono service configuration */
	private HonoServiceConfiguration serviceConfig;

	/** The queue of messages to send */
	private LinkedBlockingDeque<HonoMsg> messagesQueue;

	/** Task that drains the queue */
	private CompletableFuture<Void> sendingTask;

	/** Observed items (telemetry sender, alarm and event senders) */
	private List<Observable> observedItems;

	/** Task that backs up the queue on file */
	private HonoOnFileBackupper fileBackupperTask;

	/** Thread that moves messages between queue and db */
	private HonoChecker queueChecker;

	/** Key of the connection status of this service */
	private String statusString;

	/** Messages sent today */
	private int dailyMessages;

	/** Day of year of dailyMessages */
	private int currentDay = GregorianCalendar.getInstance().get(GregorianCalendar.DAY_OF_YEAR);

	/**
	 * Instantiates a new hono broker sender.
	 *
	 * @param config the hono service configuration
	 * @throws Exception if the broker cannot be created
	 */
	public HonoBrokerSender(HonoServiceConfiguration config) throws Exception {
		this.serviceConfig = config;
		// One status key per service; for example, service id 7 gives HONO_STATUS_7, which the
		// callbacks update.
		this.statusString = "HONO_STATUS_" + config.getServiceId();
		this.observedItems = new ArrayList<Observable>();
		// addFirst and addLast throw IllegalStateException once 500 messages are queued, and both
		// add methods handle that case.
		this.messagesQueue = new LinkedBlockingDeque<HonoMsg>(MAX_HONO_QUEUE_SIZE);

		// The helper threads start before the broker is created, so restoring from file can fill
		// the queue before any connection exists.
		if (!config.isOnlyStreaming()) {
			new HonoFromFileRetriever(messagesQueue, config.getServiceId()).start();
			fileBackupperTask = new HonoOnFileBackupper(messagesQueue, config.getServiceId());
			fileBackupperTask.start();
			queueChecker = new HonoChecker(messagesQueue, config.getServiceId());
			queueChecker.start();
		}

		try {
			broker = new HonoSyncBroker(config);
			broker.setCallback(new MqttCallback() {

				@Override
				public void messageArrived(String topic, MqttMessage message) throws Exception {
					try {
						String receiveCommandTopic = config.getReceivedCommandsTopic();
						// Only the configured command topic is handled, compared
						// case-insensitively, and only when command topics are enabled; messages
						// on other topics are ignored.
						if (config.isCommandTopicEnabled() && !StringUtils.isEmpty(receiveCommandTopic)
								&& topic.equalsIgnoreCase(receiveCommandTopic)) {
							logger.debug("Incoming message on topic " + topic);
							// The reply is built off the MQTT callback thread, so processing the
							// request does not hold up the client.
							CompletableFuture.runAsync(() -> {
								HonoMessageReceiverEResponse responder = new HonoMessageReceiverEResponse(config);
								// new String decodes with the platform default charset.
								String incomingMessage = new String(message.getPayload());
								// Payloads that contain the text devAliases are parsed as string
								// requests, and all others as numerical ones.
								ReceivableMessage receivedMessage = !incomingMessage.contains("devAliases") ?
										new ReceivableMessageNumerical(incomingMessage) :
										new ReceivableMessageString(incomingMessage);
								ISendableMessage outcomingMessage = responder.TheMessageChooser(receivedMessage);
								if (outcomingMessage != null) {
									try {
										HonoMsg msg = HonoMessageBuilder.builder().setServiceId(config.getServiceId()).
												setTopic(config.getTelemetryTopic()).
												setCreationDate(new Date()).
												setIsCommand(true).
												setMessage(outcomingMessage.toJson()).
												build();
										// Replies go to the head of the queue on the telemetry
										// topic, flagged as commands. Adding them does not trigger
										// update, so they are published when a drain next runs.
										addPriorityMessageToQueue(msg);
									} catch (Exception e1) {
										logger.error("Error during sending response: " + e1.getMessage());
									}
								} else {
									logger.debug("No response provided to incoming message on topic " + topic);
								}
							});
						}
					} catch (Exception e) {
						logger.error(e.getMessage());
						// An exception thrown from messageArrived makes the Paho client treat the
						// delivery as failed and close the connection.
						throw e;
					}
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
					SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss");
					// Every completed delivery marks the service as working and records when it
					// happened, formatted as dd/MM/yy-HH:mm:ss.
					StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Success (" + formatter.format(new Date()) + ")"));
				}

				@Override
				public void connectionLost(Throwable cause) {
					logger.error("Connection to Hono broker lost: " + cause.getMessage());
					StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Connection problems. Retry..."));
					try {
						// Reconnects from inside the callback; a failure is only logged, and the
						// next update tries again.
						broker.connectProcedure();
					} catch (MqttException e) {
						logger.error(e.getMessage());
					}
				}
			});
		} catch (MqttException e) {
			// Construction carries on after an MQTT error. The status entry records the failure,
			// and any helper threads already started keep running.
			StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Something wrong initializating service..."));
			logger.error(e.getMessage());
		}
	}

	/**
	 * Opens the connection to the broker; on failure the broker schedules its own retry.
	 */
	public void connect() {
		try {
			broker.connectProcedure();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}

	/**
	 * Stops observing, disconnects from the broker and stops the backup threads.
	 */
	public void dispose() {
		broker.disconnect();
		// Unsubscribes from every producer registered through addObservable, so no further
		// notification starts a drain.
		for (Observable obs : observedItems)
			obs.deleteObserver(this);
		// Both are null for a streaming-only service, because the threads were never created.
		if (fileBackupperTask != null)
			fileBackupperTask.dispose();
		if (queueChecker != null)
			queueChecker.dispose();
	}

	/**
	 * Puts a message at the head of the queue (command responses); on a full queue the head is
	 * discarded.
	 */
	public void addPriorityMessageToQueue(HonoMsg msg) {
		try {
			messagesQueue.addFirst(msg);
		} catch (IllegalStateException e) {
			// On a full queue the current head is discarded, and addFirst then has room for the
			// reply.
			messagesQueue.pollFirst();
			messagesQueue.addFirst(msg);
		}
	}

	/**
	 * Puts a message at the tail of the queue; on a full queue the oldest (head) is discarded.
	 */
	public void addMessageToQueue(HonoMsg msg) {
		try {
			messagesQueue.addLast(msg);
		} catch (IllegalStateException e) {
			// Drops the head, which is the oldest message or an earlier priority reply, to make
			// room at the tail.
			messagesQueue.pollFirst();
			messagesQueue.addLast(msg);
		}
	}

	/**
	 * Registers this sender as observer of a telemetry, alarm or event sender.
	 */
	public void addObservable(Observable obs) {
		// Registering through this method lets dispose unsubscribe later; HonoAlarmSender calls it
		// from its constructor.
		obs.addObserver(this);
		observedItems.add(obs);
	}

	@Override
	public void update(Observable o, Object arg) {
		// The counter resets at the first notification of a new day, not at midnight itself.
		if (GregorianCalendar.getInstance().get(GregorianCalendar.DAY_OF_YEAR) != currentDay) {
			currentDay = GregorianCalendar.getInstance().get(GregorianCalendar.DAY_OF_YEAR);
			dailyMessages = 0;
		}
		try {
			// A synchronous reconnect attempt on the notifying thread; if it fails, only this
			// drain is skipped.
			if (!broker.isConnected()) {
				try {
					broker.connectProcedure();
				} catch (MqttException e) {
					logger.error(e.getMessage());
				}
			}
			// At most one drain task runs at a time. A notification that arrives while one is
			// running starts nothing, because the running loop also picks up newly queued
			// messages.
			if (broker.isConnected() && (sendingTask == null || sendingTask.isDone())) {
				sendingTask = CompletableFuture.runAsync(() -> {
					while (broker.isConnected() && !messagesQueue.isEmpty()) {
						// Stops draining once today's quota is reached; the remaining messages
						// stay queued until a later day resets dailyMessages.
						if (serviceConfig.isMaxDailyMessagesEnabled() && dailyMessages >= serviceConfig.getMaxDailyMessages())
							return;
						try {
							// The message is peeked and only removed after publish succeeds, so a
							// failed publish leaves it at the head for a later drain.
							HonoMsg head = messagesQueue.peekFirst();
							broker.publish(head.getMessage(), head.getTopic());
							// Removal by equality instead of pollFirst means a reply added at the
							// head during publish is not taken off in place of the sent message.
							messagesQueue.removeFirstOccurrence(head);
							dailyMessages++;
						} catch (MqttException e) {
							logger.error("Error while publish message: " + e.getMessage());
							// Any publish failure ends this drain, and the next update starts a
							// new one.
							return;
						}
					}
				});
			}
		} catch (Throwable t) {
			// Catching Throwable stops any error from propagating into the producer's
			// notifyObservers call.
			logger.error(t.getMessage());
		}
	}
}
