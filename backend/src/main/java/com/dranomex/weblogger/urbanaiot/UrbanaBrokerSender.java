/*
 * Publishes Urbana IoT messages to an MQTT broker through a deque that holds at most 500 messages
 * and serves as the outgoing buffer. Producers add at the tail, or at the head for priority
 * messages, and a full deque drops its head to make room. Each Observer notification reconnects if
 * needed, starts an asynchronous drain onto the broker that respects an optional daily cap and,
 * unless the service is streaming-only, checks the size: above 400 it moves 200 tail messages to
 * the database, and below 100 it reloads a batch from there. The same deque is shared with a file
 * retriever thread and a periodic file backupper thread, both started in the constructor.
 */
package com.dranomex.weblogger.urbanaiot;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.dao.repository.JPARepositoryRegistry;
import com.dranomex.weblogger.dao.repository.UrbanaMessagesRepository;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.model.entity.UrbanaMsgDAO;
import com.dranomex.weblogger.mqtt.MqttSyncBroker;
import com.dranomex.weblogger.schema.xcfg.MqttPort;
import com.dranomex.weblogger.serviceconfig.UrbanaIoTServiceConfiguration;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.urbanaiot.beans.UrbanaMsg;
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

/**
 * Classe utility per inviare messaggi al broker.
 *
 */
public class UrbanaBrokerSender implements Observer {

    protected static final Logger logger = LoggerFactory.getLogger(UrbanaBrokerSender.class);

    /**
     * Capacity given to the deque in the constructor, so changing it afterwards has no effect. The
     * thresholds in doQueueCheck (400 and 100) are fixed numbers and must stay below this capacity
     * to ever trigger.
     */
    private int MAX_MQTT_QUEUE_SIZE = 500;
    private MqttSyncBroker broker;
    private UrbanaIoTServiceConfiguration serviceConfig;
    /**
     * Shared with the file retriever and backupper threads and with the async send, store and
     * retrieve tasks, so every access relies on the deque's own thread safety.
     */
    private LinkedBlockingDeque<UrbanaMsg> messagesQueue;
    /**
     * Handle of the current drain task. update starts a new one only when this is null or done, so
     * at most one drain runs at a time.
     */
    private CompletableFuture<Void> sendingTask;
    private CompletableFuture<Void> retrieveFromDbFuture;
    private CompletableFuture<Void> storeOnDbFuture;
    private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();
    private List<Observable> observedItems;
    private UrbanaMessagesRepository mqttRepository;
    /**
     * Starts true so the first low-queue check queries the database. Each query resets it to
     * whether rows came back, and each finished database save sets it again.
     */
    private boolean hasMessagesOnDb = true;
    private UrbanaIoTOnFileBackupper fileBackupperTask;
    private String statusString;
    //counter to send max msgs for day on Urbana service
    private int dailyMessages;
    /**
     * Day of the year that dailyMessages belongs to. Moving from day 41 to day 42, update sees the
     * difference and sets the count back to 0.
     */
    private int currentDay = GregorianCalendar.getInstance().get(GregorianCalendar.DAY_OF_YEAR);

    /**
     * The deque is built before the file threads because both of them receive it. The retriever
     * refills it from a leftover backup file, and the backupper writes it out periodically. A
     * broker setup failure is not rethrown: it marks the service status false, and broker stays
     * null if the MqttSyncBroker constructor was the call that failed.
     */
    public UrbanaBrokerSender(UrbanaIoTServiceConfiguration config) throws Exception {

        mqttRepository = WebLoggerRegistry.get(JPARepositoryRegistry.class).getUrbanaMessagesRepository();
        serviceConfig = config;
        statusString = "URBANA_IOT_STATUS" + serviceConfig.getServiceUUID();
        observedItems = new ArrayList<>();

        messagesQueue = new LinkedBlockingDeque<>(MAX_MQTT_QUEUE_SIZE);

        if (!config.isOnlyStreaming()) {
            //crash handle mechanism
            new UrbanaIoTFromFileRetriever(messagesQueue, config.getServiceUUID()).start();
            
            //start backupper task on file
            fileBackupperTask = new UrbanaIoTOnFileBackupper(messagesQueue, config.getServiceUUID());
            fileBackupperTask.start();
        }
        try {
            MqttPort port = (MqttPort) WebLoggerRegistry.get(XcfgService.class).getPort(config.getMqttPortId());
            broker = new MqttSyncBroker(port, config.getServiceId());
            
            //set qos, username, password
            broker.setQOS(config.getQOS());
            // With a Wallix account configured, credentials are fetched from it. Otherwise they
            // come from the port, but only when both user name and password are set there, and the
            // stored password is decrypted first. With neither source, no credentials are set.
            if (!StringUtils.isEmpty(config.getWallixAccount())) {
                String user = Wall4iotRequests.retrieveUserFromWallixServer(config.getWallixAccount());
                String password = Wall4iotRequests.retrievePasswordFromWallixServer(config.getWallixAccount());
                broker.setUsername(user);
                broker.setPassword(password);
            } else {
                if (!StringUtils.isEmpty(port.getUserName()) && !StringUtils.isEmpty(port.getPassword())) {
                    broker.setUsername(port.getUserName());
                    String password = port.getPassword();
                    broker.setPassword(!StringUtils.isEmpty(password) ? crypter.decrypt(password) : null);
                }
            }

            //set a callback            
            broker.setCallback(new MqttCallback() {

                // Each confirmed delivery overwrites the service status with success and the
                // current time in dd/MM/yy-HH:mm:ss form.
                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yy-HH:mm:ss");
                    StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Success (" + formatter.format(new Date()) + ")"));
                }

                // Makes one reconnection attempt. If it fails the error is only logged, and the
                // next update call tries again.
                @Override
                public void connectionLost(Throwable cause) {
                    logger.error("Connection Lost callback triggered: " + cause.getMessage());
                    try {
                        broker.connectProcedure();
                    } catch (MqttException e) {
                        logger.error(e.getMessage());
                    }
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                }
            });
        } catch (MqttException e) {
            StatusAppender.getInstance().put(statusString, new ServiceStatus(false, "Something wrong initializating service..."));
            config.setStatus(false);
            logger.error(e.getMessage());
        }
    }

    /**
     * Errors are logged and not rethrown. update also reconnects, so a failed connect here is
     * retried on the next notification.
     */
    public void connect() {
        try {
            broker.connectProcedure();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Disconnects, unregisters from every Observable added through addObservable so no more update
     * calls arrive, and stops the backupper thread. The retriever thread is not kept and ends
     * after its single pass.
     */
    public void dispose() {
        if (broker != null) {
            broker.disconnect();
        }
        for (Observable obs : observedItems) {
            obs.deleteObserver(this);
        }
        if (fileBackupperTask != null) {
            fileBackupperTask.dispose();
        }

    }

    /**
     * addFirst throws IllegalStateException when the deque is full. The message at the head, the
     * next one due to be sent, is then dropped so the new one can take its place.
     */
    public void addPriorityMessageToQueue(UrbanaMsg msg) {
        try {
            messagesQueue.addFirst(msg);
        } catch (IllegalStateException e) {
            messagesQueue.pollFirst();
            messagesQueue.addFirst(msg);
        }
    }

    /**
     * Invio diretto senza passare dalla coda
     */
    public void sendDirectly(UrbanaMsg msg) {
        // Publishes synchronously on the caller's thread when connected. When not connected, the
        // message goes to the head of the deque so the next drain sends it first. A publish
        // failure requeues it at the head through addPriorityMessageToQueue.
        try {
            if (broker.isConnected()) {
                broker.publish(msg.getMessage(), msg.getTopic());
            } else {
                this.messagesQueue.addFirst(msg);
            }
        } catch (MqttException e) {
            logger.error("Error while publish directly message on broker: " + e.getMessage());
            addPriorityMessageToQueue(msg);
        }
    }

    /**
     * On a full deque the head, the next message due to be sent, is dropped to make room at the
     * tail. With 500 queued, adding one more removes the head and leaves 500.
     */
    public void addMessageToQueue(UrbanaMsg msg) {
        try {
            messagesQueue.addLast(msg);
        } catch (IllegalStateException e) {
            messagesQueue.pollFirst();
            messagesQueue.addLast(msg);
        }
    }

    /**
     * Called by each observed Observable, and arg is ignored. The body is wrapped in a Throwable
     * catch so no error reaches the notifying Observable.
     */
    @Override
    public void update(Observable o, Object arg) {

        // Resets the daily counter the first time a notification arrives on a new day of the year.
        if (GregorianCalendar.getInstance().get(GregorianCalendar.DAY_OF_YEAR) != currentDay) {
            currentDay = GregorianCalendar.getInstance().get(GregorianCalendar.DAY_OF_YEAR);
            dailyMessages = 0;
        }
        try {
            // Reconnects before draining. If this fails, the isConnected check below skips the
            // drain for this call.
            if (!broker.isConnected()) {
                try {
                    broker.connectProcedure();
                } catch (MqttException e) {
                    serviceConfig.setstatus(true);
                    logger.error(e.getMessage());
                }
            }

            if (broker.isConnected()) {
                // If a drain is still running, this notification starts nothing new, because the
                // running loop keeps going while the deque is non-empty.
                if (sendingTask == null || sendingTask.isDone()) {
                    sendingTask = CompletableFuture.runAsync(() -> {

                        // Runs on the common ForkJoinPool because runAsync is given no executor.
                        // The loop stops when the broker disconnects, the deque empties, the daily
                        // cap is reached or a publish fails. After a failed publish the head stays
                        // queued, so it is the first message retried.
                        if ( !serviceConfig.isMaxDailyMessagesEnabled() || 
                                (serviceConfig.isMaxDailyMessagesEnabled() && 
                                    (dailyMessages < serviceConfig.getMaxDailyMessages()) )) {
                            while (broker.isConnected() && !messagesQueue.isEmpty()) {
                                try {
                                    if (serviceConfig.isMaxDailyMessagesEnabled() && dailyMessages >= serviceConfig.getMaxDailyMessages()) {
                                        return;
                                    }
                                    // Peeks instead of polling, so the message stays queued until
                                    // publish returns. removeFirstOccurrence then removes that
                                    // exact object even if a priority message was pushed ahead of
                                    // it in the meantime.
                                    UrbanaMsg head = messagesQueue.peekFirst();
                                    if (serviceConfig.isMaxDailyMessagesEnabled()==false || 
                                        ( serviceConfig.isMaxDailyMessagesEnabled()) ) { 
                                            broker.publish(head.getMessage(), head.getTopic());
                                    }
                                    
                                    messagesQueue.removeFirstOccurrence(head);
                                    // Counts each removed message toward the cap. With a cap of
                                    // 1000 and 998 sent today, two more go out and the loop
                                    // returns on its next check.
                                    dailyMessages++;
                                } catch (MqttException e) {
                                    logger.error("Error while publish message:" + e.getMessage());
                                    return;
                                } catch (Exception e) {
                                    logger.error(e.getMessage());
                                }
                            }
                        }
                    });
                }
            }

            // Database spill and reload run only for services that are not streaming-only, the
            // same condition under which the constructor starts the file threads.
            if (!serviceConfig.isOnlyStreaming()) {
                doQueueCheck();
            }
        } catch (Throwable t) {
            logger.error(t.getMessage());
        }
    }

    /**
     * Between 100 and 400 queued messages nothing happens. Above 400 a spill runs, and below 100 a
     * reload runs only while the database is believed to hold messages. At 450 queued, a spill of
     * 200 leaves 250.
     */
    private void doQueueCheck() {
        if (messagesQueue.size() > 400) {
            //store messages on Db
            storeMessagesOnDb();
        } else {
            if (messagesQueue.size() < 100 && hasMessagesOnDb) {
                //retrieve messages from Db
                retrieveMessagesFromDb();
            }
        }
    }

    /**
     * Keeps the Observable so that dispose can unregister from it later.
     */
    public void addObservable(Observable obs) {
        observedItems.add(obs);
        obs.addObserver(this);
    }

    /**
     * Takes 200 messages from the tail, the ones queued most recently, synchronously on the
     * caller's thread. It then saves them in a background task and sets hasMessagesOnDb once the
     * save completes. While an earlier save is still running, the call returns before touching the
     * deque.
     */
    private void storeMessagesOnDb() {
        try {
            logger.warn("Queue size for MQTT service " + serviceConfig.getServiceId() + " is " + messagesQueue.size() + ". Starting saving some messages on db");

            //store 200 messages, not on every update!
            if (storeOnDbFuture != null && !storeOnDbFuture.isDone()) {
                return;
            }
            List<UrbanaMsgDAO> toSave = new ArrayList<>();
            for (int i = 0; i < 200; i++) {
                UrbanaMsg msgToSave = messagesQueue.pollLast();
                toSave.add(new UrbanaMsgDAO(msgToSave.getServiceUUID(), msgToSave.getTopic(), msgToSave.getMessage(), msgToSave.getCreationDate(), msgToSave.isCommand()));
            }

            //store messages asynchronously
            if (storeOnDbFuture == null || storeOnDbFuture.isDone()) {
                storeOnDbFuture = CompletableFuture.runAsync(() -> {
                    for (UrbanaMsgDAO msg : toSave) {
                        mqttRepository.save(msg);
                    }
                    hasMessagesOnDb = true;
                    logger.warn(toSave.size() + " messages for UrbanaIOT service " + serviceConfig.getServiceId() + " stored on db");
                });
            }
        } catch (Exception e) {
            logger.error("Error in storing messages on db: " + e.getMessage());
        }
    }

    /**
     * Queries the database synchronously on the caller's thread. A background task then deletes
     * each row, rebuilds it into an UrbanaMsg and appends the whole batch at the tail with one
     * addAll. If an earlier retrieval is still running the query result is discarded, but
     * hasMessagesOnDb is still updated from it.
     */
    private void retrieveMessagesFromDb() {
        try {
            logger.warn("Retrieve messages for MQTT service " + serviceConfig.getServiceId() + " from db");

            List<UrbanaMsgDAO> retrievedDAO = mqttRepository.findAllUrbanaMessagesLimited100("" + serviceConfig.getServiceUUID());

            // A null or empty result stops further reloads until the next completed spill sets the
            // flag again.
            hasMessagesOnDb = (retrievedDAO != null && !retrievedDAO.isEmpty());

            if (retrieveFromDbFuture == null || retrieveFromDbFuture.isDone()) {
                List<UrbanaMsg> retrieved = new ArrayList<>();
                retrieveFromDbFuture = CompletableFuture.runAsync(() -> {

                    for (UrbanaMsgDAO msgDao : retrievedDAO) {
                        //delete from db and add to outgoingQueue
                        try {
                            // The row is deleted before the message is rebuilt, so a row that
                            // fails to build is dropped and not retried.
                            mqttRepository.delete(msgDao);
                            UrbanaMsg msg = UrbanaIoTMessageBuilder
                                    .builder().setServiceUUID(
                                    msgDao.getServiceUUID())
                                                    .setTopic(msgDao.getTopic())
                                    .setCreationDate(msgDao.getCreationDate())
                                    .setIsCommand(msgDao.isCommand())
                                    .setMessage(msgDao.getMessage()).build();
                            retrieved.add(msg);
                        } catch (Exception e1) {
                            logger.error("Impossible to create mqtt message: " + e1.getMessage());
                        }
                    }

                    messagesQueue.addAll(retrieved);
                    logger.warn(retrieved.size() + " messages for MQTT service " + serviceConfig.getServiceUUID() + " retrieved from db");
                });
            }
        } catch (Exception e) {
            logger.error("Error retrieving messages from db: " + e.getMessage());
        }
    }

}
