/*
 * Runs a scheduled task that publishes queued JSON messages to AWS IoT over MQTT and answers
 * commands received on a subscribed topic. Messages enter one persistable queue from three
 * sources: the periodic AwsMessagesGenerator started in onStart, alarm and event notifications
 * delivered to update, and command replies built in the topic callback. Alarm, event and
 * command-reply messages go in with priority. initialize connects and subscribes, and execute
 * drains the queue only while the client reports CONNECTED, so sending depends on a prior
 * successful initialize. A per-day message counter, shared by initialize, execute and the send
 * path, can stop both connecting and sending once a configured daily limit is reached.
 */
package com.dranomex.weblogger.services.aws;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.crypto.KeyStoreLoader;
import com.dranomex.weblogger.exception.WebloggerKeyStoreException;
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
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.serviceconfig.AwsServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.amazonaws.services.iot.client.AWSIotConnectionStatus;
import com.amazonaws.services.iot.client.AWSIotException;
import com.amazonaws.services.iot.client.AWSIotMessage;
import com.amazonaws.services.iot.client.AWSIotMqttClient;
import com.amazonaws.services.iot.client.AWSIotQos;
import com.amazonaws.services.iot.client.AWSIotTopic;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Class that sends data to Aws
 */
public class AwsSender extends ISCTask implements Observer {

    /**
     * Class logger
     */
    protected static final Logger logger = LoggerFactory.getLogger(AwsSender.class);

    /**
     * Single-thread scheduler created in onStart that runs the message generator; it is shut down
     * in dispose.
     */
    private ScheduledExecutorService scheduler;

    private AWSIotMqttClient awsIotClient = null;

    private AwsServiceConfiguration config;
    /**
     * The persistable queue holding the messages to send
     */
    private PersistableQueue<AwsMsg> queue;

    /**
     * Day of month the daily counter belongs to; it starts at 0, which no calendar day matches, so
     * the first initialize always resets the counter.
     */
    private int dayOfMonth;
    /**
     * Messages published since the last day change; it is incremented only after a publish call
     * returns without throwing.
     */
    private int dailyMessagesCounter = 0;
    /**
     * Set when a publish throws so the drain loop in execute stops for the current run; execute
     * clears it at the start of each run.
     */
    private boolean sendFailed = false;

    // Used to know when thread is being interrupted
    private volatile boolean disposed = false;

    /**
     * Key under which this service's status is stored in the StatusAppender, unique per service
     * id.
     */
    private String statusString;

    public AwsSender(AwsServiceConfiguration config) {
        super(config.getServiceId(), config, 0, config.getLogTimeDelay(), TimeUnit.MILLISECONDS);
        this.config = config;
        this.statusString = "AWS_STATUS" + config.getServiceId();
        // The maximum disk space setting is scaled by 1048576 (2^20), so a setting of 5 gives
        // 5242880; the first flag is the inverse of the only-streaming setting.
        queue = new PersistableQueue<AwsMsg>(!config.isOnlyStreaming(), String.valueOf("AWS_" + config.getServiceId()), null,
                config.getMaxSpaceOnDisk() * 1048576L);
        awsIotClient = null;
        try {
            KeyStoreLoader keyStore = KeyStoreLoader.getInstance();
            // The client id gets a fresh random UUID on each construction; if the key store cannot
            // be loaded the error is only logged and the client stays null.
            awsIotClient = new AWSIotMqttClient(config.getClientEndpoint(), "sdk-java" + UUID.randomUUID().toString(), keyStore.getAWSStore(),
                    keyStore.getAWSStorePassword());
        } catch (WebloggerKeyStoreException e) {
            logger.error(e.getMessage());
        }
        // Registers for alarm and event notifications, which arrive in update; dispose removes
        // both registrations.
        WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
        WebLoggerRegistry.get(EventStatus.class).addObserver(this);
    }

    @Override
    public void onStart() throws ISCTaskInitException, ISCTaskUrrecoverableException {
        this.scheduler = Executors.newScheduledThreadPool(1);
        // The generator's initial delay and its period both equal the log time delay, so with
        // 60000 ms the first run starts after one minute and each later run starts one minute
        // after the previous one ends.
        scheduler.scheduleWithFixedDelay(new AwsMessagesGenerator(config, queue), config.getLogTimeDelay(), config.getLogTimeDelay(),
                TimeUnit.MILLISECONDS);
    }

    @Override
    public void initialize() throws ISCTaskInitException, ISCTaskUrrecoverableException {
        // Resets the quota when the calendar day changes, for example from 31 to 1.
        if (dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) {
            dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            dailyMessagesCounter = 0;
        }

        // Once the daily limit is reached, no connection attempt is made until the day changes.
        if ((config.isMaxDailyMessagesEnabled() && dailyMessagesCounter >= config.getMaxDailyMessages())) {
            return;
        }

        // Initialize connection with client
        while (!disposed && awsIotClient.getConnectionStatus().compareTo(AWSIotConnectionStatus.DISCONNECTED) == 0) {
            // Retries while the client reports DISCONNECTED; each failed attempt waits 10 seconds,
            // and disposal or an interrupt ends the loop.
            try {
                // Waits at most 5000 ms for the broker connection before throwing into the retry
                // path.
                awsIotClient.connect(5000);
                AWSIotTopic topic = new AWSIotTopic(config.getReceivedCommandsTopic(), AWSIotQos.QOS0) {
                    @Override
                    public void onMessage(AWSIotMessage message) {
                        // Reads the topic setting again on each message; an empty setting or a
                        // message from another topic (compared case-insensitively) is ignored.
                        String receiveCommandTopic = config.getReceivedCommandsTopic();

                        if (StringUtils.isEmpty(receiveCommandTopic)) {

                            return;
                        }
                        if (!this.topic.equalsIgnoreCase(receiveCommandTopic)) {
                            return;
                        }
                        ISendableMessage mes = null;
                        AwsResponseCallback responder = new AwsResponseCallback(config);
                        ReceivableMessage receivedMessage = null;
                        // Decodes the payload with the platform default charset; a payload
                        // containing "devAliases" is parsed as a string request, and any other
                        // payload as a numerical one.
                        String mess = new String(message.getPayload());
                        if (!mess.contains("devAliases")) {
                            // Received message is numerical
                            receivedMessage = new ReceivableMessageNumerical(mess);
                        } else {
                            // Received message is string
                            receivedMessage = new ReceivableMessageString(mess);
                        }

                        // A null reply means the command needs no answer.
                        mes = responder.TheMessageChooser(receivedMessage);
                        if (mes != null) {
                            AwsMsg msg = new AwsMsg();
                            msg.setServiceId(config.getServiceId());
                            msg.setCreationDate(new Date());
                            msg.setMessage(mes.toJson());
                            msg.setTopic(config.getTelemetryTopic());
                            // Marking the reply as a command makes the gzip-commands setting, not
                            // the gzip-payload one, decide its compression; it is published on the
                            // telemetry topic.
                            msg.setCommand(true);
                            queue.addWithPriority(msg);
                        }
                    }
                };
                awsIotClient.subscribe(topic);
            } catch (Exception e) {
                // Any failure in connect or subscribe is logged and retried after the sleep.
                logger.error(e.getMessage());
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e1) {
                    // An interrupt marks the task disposed so the connect loop exits, and the next
                    // execute closes the connection.
                    disposed = true;
                    logger.error(e1.getMessage());
                }
            }
        }
    }

    @Override
    public void clean() {
        // Nothing to do here
    }

    @Override
    public void execute() throws ISCTaskException {
        // Clears the previous failure so a failed publish only stops the run in which it happened.
        sendFailed = false;
        // Sends the head of the queue until the task is disposed, the client is no longer
        // CONNECTED, the queue is empty, a publish fails, or the daily limit is reached.
        while (!disposed && awsIotClient.getConnectionStatus().compareTo(AWSIotConnectionStatus.CONNECTED) == 0 && !queue.isEmpty() && !sendFailed
                && !(config.isMaxDailyMessagesEnabled() && dailyMessagesCounter >= config.getMaxDailyMessages())) {
            sendData();
        }
        // Reports the remaining queue length after each drain.
        ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
        if (disposed) {
            closeConnection();
        }
    }

    @Override
    public void dispose() {
        // Setting the flag first makes the loops in initialize and execute stop before the
        // connection is closed.
        disposed = true;
        closeConnection();

        // unregister the listeners
        WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
        WebLoggerRegistry.get(EventStatus.class).deleteObserver(this);
        this.scheduler.shutdown();
        queue.close();
        StatusAppender.getInstance().put(statusString, new ServiceStatus(false, ""));
    }

    /**
     * Disconnect errors are logged, not thrown, so dispose still unregisters observers, stops the
     * scheduler and closes the queue.
     */
    private void closeConnection() {
        try {
            if (awsIotClient != null) {
                awsIotClient.disconnect();
            }
        } catch (Exception e) {
            logger.error("Error while closing connection with broker: " + e.getMessage());
        }
    }

    /**
     * Method that compresses a string using gzip
     * 
     * @param stringToCompress
     *            the string to compress
     * @return A byte array with the compressed string. Null if the string is empty or there are some exception during compression
     */
    public static byte[] gzipCompression(String stringToCompress) {

        if (!StringUtils.isEmpty(stringToCompress)) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(bos);
                OutputStreamWriter osw = new OutputStreamWriter(gzip, StandardCharsets.UTF_8);
                osw.write(stringToCompress);
                // Closing the writer flushes it and finishes the gzip stream, writing the trailer;
                // reading the buffer before closing would give an incomplete archive.
                osw.close();

                return bos.toByteArray();
            } catch (Exception e) {
                logger.error(e.getMessage());

                return null;
            }
        }
        return null;
    }

    /**
     * Method that sends a message and increases the daily counter
     * 
     * @param message
     *            the message to encap and send
     * @throws AWSIotException
     */
    private void encapMessageAndSend(AwsMsg message) throws AWSIotException {

        if (message != null) {
            String toSend = message.getMessage();
            // Counts occurrences of "varId" as the number of variables carried, for example 3 for
            // a payload with three varId keys; the count feeds the exchanged-data counter.
            int variablesCount = StringUtils.countMatches(toSend, "varId");

            // Because && binds tighter than ||, ordinary messages are compressed only if
            // gzip-payload is on and commands only if gzip-commands is on; a command with only
            // gzip-payload on is sent as plain text.
            if (config.isGzipPayload() && !message.isCommand() || config.isGzipCommands() && message.isCommand()) {

                byte[] compressed = gzipCompression(toSend);
                // If compression returns null, the uncompressed UTF-8 bytes are published instead.
                awsIotClient.publish(message.getTopic(), compressed != null ? compressed : toSend.getBytes(StandardCharsets.UTF_8));
            } else {
                awsIotClient.publish(message.getTopic(), message.getMessage());
            }
            logger.debug("Sent message: " + message.getMessage());
           
            // Only subscription licenses count exchanged variables; a missing counter is logged,
            // so the message still counts as sent.
            if (LicenseManager.isSubscriptionLicense()) {
                try {
                    WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.AWS, config.getServiceInstanceName(), variablesCount);
                } catch (Exception e) {
                    logger.error("License is under subscription, but ExchangedDataCounter was not found");
                }
            }
            
            dailyMessagesCounter++;
            // Records a success timestamp such as "05/03/24-14:07:09" both on the task attributes
            // and in the status appender.
            ISCServiceSchedulator.get()
                    .getISCTask(config.getServiceId())
                    .getAttributes()
                    .put(TaskAttribute.STATUS_MESSAGE.name(),
                            "Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")");
            StatusAppender
                    .getInstance()
                    .put(statusString,
                            new ServiceStatus(true, "Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")"));
        }
    }

    /**
     * Peeks, publishes, then dequeues, so a message whose publish throws stays at the head and is
     * retried in a later execute.
     */
    public void sendData() {
        AwsMsg inSending = null;

        try {
            inSending = queue.peek();
            encapMessageAndSend(inSending);
            queue.dequeue();
        } catch (AWSIotException e) {
            sendFailed = true;
            logger.error(e.getMessage());
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // The two checks are independent; the notification argument is the numeric id of the alarm
        // or event.
        if (o instanceof EventStatus) {
            manageEvent(arg);
        }
        if (o instanceof AlarmStatus) {
            manageAlarm(arg);
        }
    }

    private void manageAlarm(Object arg) {
        // Unboxing cast; the argument must be an Integer alarm id.
        int alarmId = (int) arg;
        // Builds a synthetic ACTIVE alarms request for this single id, stamped with the current
        // time in milliseconds, and lets the compiler produce the message.
        ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.ALARMS, ReceivableMessage.Operations.ACTIVE, null,
                Arrays.asList(alarmId), null, null, new Date().getTime(), null, null);
        IMessageCompiler compiler = new NewActiveAlarmsCompiler2(config);
        ISendableMessage message = compiler.getCompiledMessage(fakeMess);
        // A null compiled message means nothing is sent; otherwise it goes to the front of the
        // queue on the alarms topic, not marked as a command.
        if (message != null) {
            logger.debug("Alarm triggered has to be sent on Mqtt. Adding message in queue with priority");
            AwsMsg mes = new AwsMsg();
            mes.setServiceId(config.getServiceId());
            mes.setCreationDate(new Date());
            mes.setMessage(message.toJson());
            mes.setTopic(config.getAlarmsTopic());
            queue.addWithPriority(mes);
        }
    }

    private void manageEvent(Object arg) {
        int eventId = (int) arg;
        EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);
        if ((WebLoggerRegistry.get(XvarService.class).isOnChangeEvent(eventId) && !eventStatus.isEventOn(eventId))) {
        	// If an on change event has been disabled, it shouldn't be sent
        	return;
        }
        IMessageCompiler compiler = new NewEventsCompiler2(config);
        // Unlike the alarm request, this synthetic request carries no timestamp.
        ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.EVENTS, ReceivableMessage.Operations.ACTIVE, null,
                Arrays.asList(eventId), null, null, null, null, null);
        ISendableMessage message = compiler.getCompiledMessage(fakeMess);
        if (message != null) {
            logger.debug("Event triggered has to be sent on Mqtt. Adding message in queue with priority");
            logger.debug("Generated event message: " + message.toJson());
            AwsMsg mes = new AwsMsg();
            mes.setServiceId(config.getServiceId());
            mes.setCreationDate(new Date());
            mes.setMessage(message.toJson());
            mes.setTopic(config.getEventsTopic());
            // Queued with priority on the events topic, not marked as a command.
            queue.addWithPriority(mes);
        }
    }

    @Override
    public void onDeleteService() {
        // Removes this service's persisted queue data from disk.
        deleteQueue();
    }

    public void deleteQueue() {
        // Does nothing when the queue was never created.
        if (queue != null) {
            queue.deleteFromDisk();
        }
    }
}
