/*
 * Keeps, for one MQTT service, a queue of outgoing messages and publishes it through an
 * MqttSyncBroker. As an Observer it is driven from outside: each notification from an Observable
 * passed to addObservable (MqttTimedSender notifies once per telemetry message it enqueues) runs
 * update. Update reconnects if needed, starts a single asynchronous drain task and moves messages
 * between the queue and the database. Unless the service is only-streaming, the constructor also
 * restores a queue backup from file and starts a file backupper. Incoming command messages are
 * answered directly through sendDirectly. Usual order: construct, addObservable, connect, then
 * dispose.
 */
package com.dranomex.weblogger.mqttnew;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.dao.repository.MqttMessagesRepository;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.model.entity.MqttMsgDAO;
import com.dranomex.weblogger.mqtt.MqttMessageReceiverEResponse;
import com.dranomex.weblogger.mqtt.MqttSyncBroker;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.wall4iot.Wall4iotRequests;
import com.dranomex.weblogger.xml.xcfg.XcfgService;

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

public class BrokerSender implements Observer {

    protected static final Logger logger = LoggerFactory.getLogger(BrokerSender.class);

    /**
     * Capacity of the deque. When it is full, both add methods drop the current head (the oldest
     * message) to make room.
     */
    private int MAX_MQTT_QUEUE_SIZE = 500;

    private MqttSyncBroker broker;

    private MqttServiceConfiguration serviceConfig;

    /**
     * Shared by the drain task, the DB store and retrieve tasks, the file retriever and backupper
     * threads, and the Paho callback thread. Each single deque operation is thread-safe.
     */
    private LinkedBlockingDeque<MqttMsg> messagesQueue;

    /**
     * Each of these three futures allows at most one task of its kind at a time. A new task starts
     * only when the field is null or isDone.
     */
    private CompletableFuture<Void> sendingTask;

    private CompletableFuture<Void> retrieveFromDbFuture;

    private CompletableFuture<Void> storeOnDbFuture;

    private PropertiesEncryptor crypter;

    private List<Observable> observedItems;

    private MqttMessagesRepository mqttRepository;

    /**
     * Starts true so that the first low-queue check queries the database. It is cleared when a
     * query returns no rows and set again after a store completes.
     */
    private boolean hasMessagesOnDb = true;

    private MqttOnFileBackupper fileBackupperTask;

    private String statusString;

    /**
     * Count of published messages for the current DAY_OF_YEAR. Update resets it to 0 when the day
     * changes, for example from day 45 to day 46.
     */
    private int dailyMessages;

    private int currentDay;

    {

        // The instance initializer runs before the constructor body, so the encryptor and the day
        // are ready for it.
        crypter = PropertiesEncryptor.getInstance();
        currentDay = GregorianCalendar.getInstance().get(GregorianCalendar.DAY_OF_YEAR);
    }

    public BrokerSender(MqttServiceConfiguration config) throws Exception {

        mqttRepository = WebLoggerRegistry.get(JPARepositoryRegistry.class).getMqttMessagesRepository();
        serviceConfig = config;
        statusString = "MQTT_STATUS_" + serviceConfig.getServiceId();
        observedItems = new ArrayList<>();
        messagesQueue = new LinkedBlockingDeque<>(MAX_MQTT_QUEUE_SIZE);
        // Only-streaming services skip both file persistence and the DB balancing done in update.
        if(!config.isOnlyStreaming()) {
            // restore messages from the backup file and start backing up the queue
            new MqttFromFileRetriever(messagesQueue, config.getServiceId()).start();
            fileBackupperTask = new MqttOnFileBackupper(messagesQueue, config.getServiceId());
            fileBackupperTask.start();

        }
        try {
            MqttPort port = (MqttPort) WebLoggerRegistry.get(XcfgService.class).getPort(config.getMqttPortId());
            broker = new MqttSyncBroker(port, config.getServiceId());
            broker.setQOS(config.getQOS());

            // Credentials come from the Wallix account if one is configured. Otherwise they come
            // from the port, but only when both its user name and password are non-empty; the
            // stored password is encrypted and decrypted here. With neither source, no credentials
            // are set.
            if(!StringUtils.isEmpty(config.getWallixAccount())) {
                String user = Wall4iotRequests.retrieveUserFromWallixServer(config.getWallixAccount());
                String password = Wall4iotRequests.retrievePasswordFromWallixServer(config.getWallixAccount());
                broker.setUsername(user);
                broker.setPassword(password);
            }
            else if(!StringUtils.isEmpty(port.getUserName()) && !StringUtils.isEmpty(port.getPassword())) {
                broker.setUsername(port.getUserName());
                String password = port.getPassword();
                broker.setPassword((!StringUtils.isEmpty(password)) ? crypter.decrypt(password) : null);
            }
            if(!StringUtils.isEmpty(config.getReceivedCommandsTopic())) {
                broker.subscribeTopic(config.getReceivedCommandsTopic());
            }

            // The callback is registered before any connect. The constructor itself never
            // connects.
            broker.setCallback(new MqttCallback() {

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    try {
                        // Messages are ignored unless commands are enabled and the topic equals
                        // the configured command topic, ignoring case.
                        if(config.isCommandTopicEnabled()) {
                            String receiveCommandTopic = config.getReceivedCommandsTopic();
                            if(!StringUtils.isEmpty(receiveCommandTopic) && topic.equalsIgnoreCase(receiveCommandTopic)) {
                                logger.debug("Incoming message on topic " + topic);

                                logger.debug("Message:" + message.getPayload());
                                // The response is built and sent on the common pool, so
                                // messageArrived returns without waiting for it.
                                CompletableFuture.runAsync(() -> {
                                    MqttMessageReceiverEResponse responder;
                                    responder = new MqttMessageReceiverEResponse(config);
                                    String incomingMessage = new String(message.getPayload());
                                    ReceivableMessage receivedMessage = null;
                                    // A payload containing "devAliases" is parsed as a string
                                    // request. Any other payload is parsed as a numerical one.
                                    if(incomingMessage.contains("devAliases"))
                                        receivedMessage = new ReceivableMessageString(incomingMessage);
                                    else
                                        receivedMessage = new ReceivableMessageNumerical(incomingMessage);
                                    ISendableMessage outcomingMessage = responder.TheMessageChooser(receivedMessage);

                                    if(outcomingMessage != null) {
                                        try {
                                            // The response is published on the telemetry topic and
                                            // flagged as a command.
                                            MqttMsg msg = MqttMessageBuilder.builder()
                                                    .setServiceId(config.getServiceId())
                                                    .setTopic(config.getTelemetryTopic())
                                                    .setCreationDate(new Date())
                                                    .setIsCommand(true)
                                                    .setMessage(outcomingMessage.toJson())
                                                    .build();

                                            // Bypasses the queue when the broker is connected.
                                            // Otherwise the response is queued at the head.
                                            sendDirectly(msg);
                                        } catch(Exception e) {
                                            logger.error("Error during sending response: " + e.getMessage());
                                        }
                                        logger.debug("Response message created and added in queue at " + new Date());
                                    } else {
                                        logger.error("No response provided to incoming message on topic " + topic);
                                    }
                                });
                            }
                        }
                    } catch(Exception e) {
                        logger.error(e.getMessage());
                        // Rethrown after logging, so the exception reaches the Paho client.
                        throw e;
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    String successString = "Success";

                    // A new formatter is created for each call because SimpleDateFormat instances
                    // are not thread-safe.
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss");
                    // Writes a status such as "Success (dd/MM/yy-HH:mm:ss)" under MQTT_STATUS_
                    // followed by the service id.
                    StatusAppender.getInstance().put(statusString, new ServiceStatus(true, successString + " (" + formatter.format(new Date()) + ")"));
                }

                @Override
                public void connectionLost(Throwable cause) {

                    logger.error("Connection Lost callback triggered: " + cause.getMessage());
                    try {
                        // Reconnects immediately. A failure is only logged, and later update calls
                        // try again.
                        broker.connectProcedure();
                    } catch(MqttException e) {
                        logger.error(e.getMessage());
                    }
                }
            });
        } catch(MqttException e) {

            StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Something wrong initializating service..."));
            logger.error(e.getMessage());

        }
    }

    /**
     * Errors are logged, not thrown, so the caller goes on and update keeps retrying.
     */
    public void connect() {
        try {
            broker.connectProcedure();
        } catch(Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Unregisters from every observed Observable so no further update arrives, and stops the file
     * backupper if one was started.
     */
    public void dispose() {
        broker.disconnect();

        for(Observable obs : observedItems) {
            obs.deleteObserver(this);
        }
        if(fileBackupperTask != null)
            fileBackupperTask.dispose();
    }

    /**
     * Head insertion makes this the next message the drain task sends. When the deque is full,
     * addFirst throws IllegalStateException; the head is then removed and the new message takes
     * its place.
     */
    public void addPriorityMessageToQueue(MqttMsg msg) {
        try {
            messagesQueue.addFirst(msg);
        } catch(IllegalStateException e) {
            messagesQueue.pollFirst();
            messagesQueue.addFirst(msg);
        }
    }

    /**
     * Publishes immediately when connected. Both the disconnected case and a failed publish fall
     * back to the head of the queue.
     */
    public void sendDirectly(MqttMsg msg) {

        try {
            if(broker.isConnected()) {
                broker.publish(msg.getMessage(), msg.getTopic());
            } else {
                addPriorityMessageToQueue(msg);
            }
        } catch(MqttException e) {
            logger.error("Error while publish directly message on broker: " + e.getMessage());
            // After a failed publish, this message is put at the head, dropping the current head
            // only when the queue is full.
            addPriorityMessageToQueue(msg);
        }
    }

    /**
     * Appends at the tail. On a full queue the oldest head is removed first, so with 500 queued
     * the size stays at 500 after the add.
     */
    public void addMessageToQueue(MqttMsg msg) {
        try {
            messagesQueue.addLast(msg);
        } catch(IllegalStateException e) {
            messagesQueue.pollFirst();
            messagesQueue.addLast(msg);
        }
    }

    /**
     * Runs on the thread that called notifyObservers, which for MqttTimedSender is its loop
     * thread.
     */
    @Override
    public void update(Observable o, Object arg) {
        // Day rollover check: the daily count restarts when DAY_OF_YEAR differs from the stored
        // day.
        if(GregorianCalendar.getInstance().get(GregorianCalendar.DAY_OF_YEAR) != currentDay) {
            currentDay = GregorianCalendar.getInstance().get(GregorianCalendar.DAY_OF_YEAR);
            dailyMessages = 0;
        }
        try {
            // If the connect attempt fails, the status shows a retry and the method goes on to the
            // queue check.
            if(!broker.isConnected()) {

                try {
                    StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Trying connecting..."));
                    broker.connectProcedure();

                } catch(MqttException e) {
                    StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Connection problems. Retry..."));
                    logger.error(e.getMessage());
                }

            }
            if(broker.isConnected()) {

                // If a drain task is still running, this notification starts nothing new and
                // relies on the running task.
                if(sendingTask == null || sendingTask.isDone()) {
                    sendingTask = CompletableFuture.runAsync(() -> {

                        // Daily cap. For example, with a maximum of 1000 and dailyMessages at
                        // 1000, the task ends at once until the day changes.
                        if(!serviceConfig.isMaxDailyMessagesEnabled() || (serviceConfig.isMaxDailyMessagesEnabled() && dailyMessages < serviceConfig.getMaxDailyMessages())) {
                            // Drains until the queue is empty or the connection drops, checking
                            // the cap again before each message.
                            while(broker.isConnected() && !messagesQueue.isEmpty()) {
                                try {
                                    if(serviceConfig.isMaxDailyMessagesEnabled() && dailyMessages >= serviceConfig.getMaxDailyMessages())
                                        return;
                                    if(!serviceConfig.isMaxDailyMessagesEnabled() || serviceConfig.isMaxDailyMessagesEnabled())
                                        broker.publish(messagesQueue.peekFirst().getMessage(), messagesQueue.peekFirst().getTopic());
                                    messagesQueue.pollFirst();
                                    // Counted on every publish, even when the cap is disabled.
                                    dailyMessages++;
                                } catch(MqttException e) {
                                    logger.error("Error while publish message:" + e.getMessage());
                                    return;
                                } catch(Exception e) {
                                    // Any other failure drops the head, so that message is not
                                    // retried forever.
                                    logger.error(e.getMessage());
                                    messagesQueue.pollFirst();
                                }
                            }
                        }
                    });
                }
            }
            // Database balancing applies only when file and DB persistence are on.
            if(!serviceConfig.isOnlyStreaming()) {
                doQueueCheck();
            }
        } catch(Throwable t) {
            logger.error(t.getMessage());
        }
    }

    /**
     * Hysteresis between the thresholds: above 400 queued, messages move to the DB; below 100, and
     * only while the DB may still hold messages, they come back. Between 100 and 400 nothing
     * happens.
     */
    private void doQueueCheck() {

        if(messagesQueue.size() > 400) {
            storeMessagesOnDb();
        } else if(messagesQueue.size() < 100 && hasMessagesOnDb) {
            retrieveMessagesFromDb();
        }
    }

    public void addObservable(Observable obs) {
        observedItems.add(obs);
        obs.addObserver(this);
    }

    private void storeMessagesOnDb() {

        try {

            logger.warn("Queue size for MQTT service " + serviceConfig.getServiceId() + " is " + messagesQueue.size() + ". Starting saving some messages on db");

            // If a store is still running, this call only logs.
            if(storeOnDbFuture == null || storeOnDbFuture.isDone()) {
                List<MqttMsgDAO> toSave = new ArrayList<>();

                // Takes the 200 newest messages from the tail, so the oldest stay at the head and
                // are sent first. The queue shrinks at once, for example from 401 to 201, while
                // the DB writes run asynchronously.
                for(int i = 0; i < 200; i++) {
                    MqttMsg msgToSave = messagesQueue.pollLast();
                    toSave.add(new MqttMsgDAO(msgToSave.getServiceId(), msgToSave.getTopic(), msgToSave.getMessage(), msgToSave.getCreationDate(), msgToSave.isCommand()));
                }

                storeOnDbFuture = CompletableFuture.runAsync(() -> {
                    for(MqttMsgDAO msg : toSave) {
                        mqttRepository.save(msg);
                    }

                    // Set only after every row is saved, which lets the low-queue check start
                    // retrieving again.
                    hasMessagesOnDb = true;
                    logger.warn(toSave.size() + " messages for MQTT service " + serviceConfig.getServiceId() + " stored on db");
                });
            }

        } catch(Exception e) {
            logger.error("Error in storing messages on db: " + e.getMessage());
        }

    }

    private void retrieveMessagesFromDb() {
        try {
            logger.warn("Retrieve messages for MQTT service " + serviceConfig.getServiceId() + " from db");
            // The query runs synchronously on the calling thread each time the queue is low,
            // before the check for a running retrieval.
            List<MqttMsgDAO> retrievedDAO = mqttRepository.findAllMqttMessagesLimited100(serviceConfig.getServiceId());
            // An empty result stops further queries until the next store.
            hasMessagesOnDb = (retrievedDAO != null && !retrievedDAO.isEmpty());
            if(retrieveFromDbFuture == null || retrieveFromDbFuture.isDone()) {
                List<MqttMsg> retrieved = new ArrayList<>();
                retrieveFromDbFuture = CompletableFuture.runAsync(() -> {
                    for(MqttMsgDAO msgDao : retrievedDAO) {
                        try {
                            // Each row is deleted before its message is rebuilt. A row that fails
                            // to convert is logged and skipped.
                            mqttRepository.delete(msgDao);
                            MqttMsg msg = MqttMessageBuilder.builder()
                                    .setServiceId(msgDao.getServiceId())
                                    .setTopic(msgDao.getTopic())
                                    .setCreationDate(msgDao.getCreationDate())
                                    .setIsCommand(msgDao.isCommand())
                                    .setMessage(msgDao.getMessage())
                                    .build();
                            retrieved.add(msg);
                        } catch(Exception e) {
                            logger.error("Impossible to create mqtt message: " + e.getMessage());
                        }
                    }
                    // Restored messages go to the tail, behind anything queued meanwhile.
                    messagesQueue.addAll(retrieved);
                    logger.warn(retrieved.size() + " messages for MQTT service " + serviceConfig.getServiceId() + " retrieved from db");
                });
            }
        } catch(Exception e) {
            logger.error("Error retrieving messages from db: " + e.getMessage());
        }
    }
}
