/*
 * Forwards queued messages to an MQTT broker as a periodic task, and answers commands that arrive
 * from the broker. The constructor builds the broker client, installs a callback that parses
 * incoming command topics and enqueues replies with priority, and opens a persistable queue.
 * onStart schedules a HonoMessagesGenerator that fills the same queue, while alarm and event
 * notifications add single-id messages to it through update. initialize resets the per-day counter
 * and retries the connection every ten seconds, execute drains the queue head first through
 * sendData, and dispose raises the flag that stops both loops.
 */
package com.dranomex.weblogger.services.hono;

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
import com.dranomex.weblogger.messagebeans.LeonardoDncMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessage;
import com.dranomex.weblogger.messagebeans.ReceivableMessageNumerical;
import com.dranomex.weblogger.messagebeans.ReceivableMessageString;
import com.dranomex.weblogger.serviceconfig.HonoServiceConfiguration;
import com.dranomex.weblogger.serviceconfig.ServiceType;
import com.dranomex.weblogger.services.hono.leonardodnc.LeonardoDncDownloadMessageHandlerTask;
import com.dranomex.weblogger.services.hono.leonardodnc.LeonardoDncListMessageHandlerTask;
import com.dranomex.weblogger.services.hono.leonardodnc.LeonardoDncPTLMessageHandlerTask;
import com.dranomex.weblogger.services.hono.leonardodnc.LeonardoDncUploadMessageHandlerTask;
import com.dranomex.weblogger.services.hono.leonardodnc.beans.ResultRequest;
import com.dranomex.weblogger.services.iothub.PersistableQueue;
import com.dranomex.weblogger.status.AlarmStatus;
import com.dranomex.weblogger.status.EventStatus;
import com.dranomex.weblogger.statusappender.ServiceStatus;
import com.dranomex.weblogger.statusappender.StatusAppender;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.xml.xvar.XvarService;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Sender for HONO protocol. It extends ISCTask to run as an independent thread.
 * <p>
 * When activated, HonoSender connects to the MQTT broker and forwards the queued
 * messages produced by HonoMessagesGenerator. While the broker is not connected,
 * it keeps retrying the connection.
 * <p>
 * To improve its performances, an adjustable cache is present (see {@link PersistableQueue} class).
 */
public class HonoSender extends ISCTask implements Observer {

    /**
     * The logger for this module.
     */
    protected static final Logger logger = LoggerFactory.getLogger(HonoSender.class);

    /**
     * The task scheduler responsible to schedule HonoMessagesGenerator.
     */
    private ScheduledExecutorService scheduler;

    /**
     * The service configuration
     */
    private HonoServiceConfiguration config;

    /**
     * Persistable queue of {@link HonoMsg}.
     */
    private PersistableQueue<HonoMsg> queue;

    /** Mqtt broker */
    private HonoSyncBroker broker;

    /**
     * Local variables for saving the current day of month.
     */
    private int dayOfMonth;
    /**
     * Local variables for saving the maximum number of messages that can be sent in one way per day.
     */
    private int maxDailyMessages;
    /**
     * Number of messages sent in the day.
     */
    private int dailyMessagesCounter = 0;
    
    private boolean connected = false;

    /**
     * Local variables for controlling the daily message sender limiter set up in configuration page.
     */
    private boolean isMaxDailyEnabled;

    /**
     * Local variables for controlling with GZIP compression is enabled in configuration.
     */
    private boolean isGzipCompress;

    /**
     * Local variables for controlling with GZIP compression is enabled for commands.
     */
    private boolean isGzipCommands;

    /**
     * Set when the task is being disposed; stops the connection and sending loops.
     */
    private volatile boolean disposed = false;

    /**
     * Key used to store the service status in the StatusAppender.
     */
    private String statusString;

    /**
     * Constructs the HONO sender using the relative HONO configuration object.
     */
    public HonoSender(HonoServiceConfiguration config) {
        // The same getLogTimeDelay value is reused in onStart as the generator's initial and
        // repeat delay.
        super(config.getServiceId(), config, 0, config.getLogTimeDelay(), TimeUnit.MILLISECONDS);
        this.config = config;
        // Seeds the daily-limit reset in initialize, which compares only this day-of-month number
        // against the current one.
        dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        maxDailyMessages = config.getMaxDailyMessages();
        isMaxDailyEnabled = config.isMaxDailyMessagesEnabled();
        isGzipCompress = config.isGzipPayload();
        isGzipCommands = config.isGzipCommands();

        // One key per service id, for example id 3 gives "HONO_STATUS_3", so several senders keep
        // separate status entries.
        statusString = "HONO_STATUS_" + config.getServiceId();

        // From here, update receives every alarm and event notification until dispose removes both
        // observers.
        WebLoggerRegistry.get(AlarmStatus.class).addObserver(this);
        WebLoggerRegistry.get(EventStatus.class).addObserver(this);
        try {
            broker = new HonoSyncBroker(config);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }

        // connectionLost and deliveryComplete do nothing; reconnection is left to the isConnected
        // checks in initialize and execute.
        broker.setCallback(new MqttCallback() {

            @Override
            public void connectionLost(Throwable cause) {
            }


            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {

                try {

                    // Incoming messages are handled only when the command topic is enabled and a
                    // received-commands topic is configured; that configured value is never
                    // compared with the arriving topic.
                    if (config.isCommandTopicEnabled()) { // Ricezione messaggi su topic /command/ ...

                        String receiveCommandTopic = config.getReceivedCommandsTopic();

                        if (!StringUtils.isEmpty(receiveCommandTopic)){

                            logger.error("*** Incoming message on topic " + topic + " ***");
                            logger.error("Message=" + new String(message.getPayload()));

                            // Gestione del singolo messaggio
                            // TODO va bene la CompletableFuture qui?
                            // Non c'è pericolo che sommerga il sistema?
                            CompletableFuture.runAsync(() -> {

                                // The body runs on the common ForkJoin pool, so messageArrived
                                // returns immediately, and an exception thrown inside this lambda
                                // completes the future exceptionally instead of reaching the outer
                                // catch.
                                String incomingMessage = new String(message.getPayload());
                                
                                // Un topic Leonardo DNC ha almeno 6 elementi; il sesto è il subject.
                                String[] splittedTopic = topic.split("/");
                                // For example "command/t1/dev1/req/abc/NOSUBJECT" gives six
                                // segments and takes this branch, while "command/t1/dev1" goes to
                                // the responder branch; Java's split drops trailing empty
                                // segments, so a trailing slash does not add one.
                                Boolean leonardoCommand = (splittedTopic != null) && (splittedTopic.length >=6);
                                
                                if (leonardoCommand) {
                                    // The payload is parsed before the subject is checked and
                                    // outside the inner try, so a payload Gson cannot parse throws
                                    // here and ends this task. Segment 3 is never read.
                                    LeonardoDncMessage leonardoDncMessage = new Gson().fromJson(incomingMessage, LeonardoDncMessage.class);
                                    String command = splittedTopic[0];
                                    String tenantID = splittedTopic[1];
                                    String deviceID = splittedTopic[2];
                                    String correlationID = splittedTopic[4];
                                    String subject = splittedTopic[5];
                                    logger.error("Message from Leonardo DNC=" + incomingMessage);
                                    logger.error("Subject=" + subject);
                                    // Only the NOSUBJECT subject dispatches to a handler task; any
                                    // other subject can only receive the fixed 500 reply below.
                                    if (subject.equalsIgnoreCase("NOSUBJECT")) {
                                        try {
                                            logger.error("Message from Leonardo DNC: " + incomingMessage);
                                            // A null command throws inside the try and is logged
                                            // by the catch; a command value not listed here
                                            // matches no case, and nothing is started.
                                            switch (leonardoDncMessage.getCommand()) {
                                            case LIST:
                                                logger.error("NOSUBJECT - ESEGUO LIST");
                                                LeonardoDncListMessageHandlerTask forList = new LeonardoDncListMessageHandlerTask(leonardoDncMessage);
                                                forList.start();
                                                break;
                                            case UPLOAD:
                                                logger.error("NOSUBJECT - ESEGUO UPLOAD");
                                                LeonardoDncUploadMessageHandlerTask forUpload = new LeonardoDncUploadMessageHandlerTask(leonardoDncMessage);
                                                forUpload.start();
                                                break;
                                            case DOWNLOAD:
                                                logger.error("NOSUBJECT - ESEGUO DOWNLOAD");
                                                LeonardoDncDownloadMessageHandlerTask forDownload = new LeonardoDncDownloadMessageHandlerTask(leonardoDncMessage);
                                                forDownload.start();
                                                break;
                                            case LABEL_WRITE:
                                                logger.error("NOSUBJECT - ESEGUO LABEL_WRITE");
                                                LeonardoDncPTLMessageHandlerTask forLabelWrite = new LeonardoDncPTLMessageHandlerTask(leonardoDncMessage);
                                                forLabelWrite.start();                                                
                                                break;
                                            }
                                        }
                                        catch (Exception e) {
                                            logger.error("Probably it isn't a Leonardo message: " + e.getMessage());
                                        }
                                        // Returning here means a NOSUBJECT message never also gets
                                        // the 500 reply built below.
                                        return;
                                    }

                                    // A reply is built only when segment 4 is non-blank. With
                                    // command "command", tenant "t1", device "dev1" and
                                    // correlation "abc", the reply topic is
                                    // "command/t1/dev1/res/abc/500".
                                    if (!StringUtils.isBlank(correlationID)){ // Se non c'è correlationID non mando risposta
                                        // TODO generalizzare, questo topic suppone l'impostazione default di HONO
                                        String topicReturn = command + "/" + tenantID + "/" + deviceID + "/res/"+ correlationID + "/500"; // Fisso il codice di risposta a 500 perché non so se ci siano limitazioni in topic di produzione. Da verificare
                                        logger.error(topicReturn);
                                        // The reply body always carries code 500 and the text "not
                                        // yet implemented", together with the device id and the
                                        // local system name.
                                        ResultRequest resultRequest = new ResultRequest(500, deviceID, SystemUtils.getSystemName(), "", "error", "not yet implemented");
                                        try {
                                            // Marking the reply as a command makes
                                            // encapMessageAndSend apply the gzip-commands setting
                                            // to it instead of gzip-payload.
                                            HonoMsg msg = HonoMessageBuilder.builder()
                                                    .setServiceId(config.getServiceId())
                                                    .setTopic(topicReturn)
                                                    .setCreationDate(new Date())
                                                    .setIsCommand(true)
                                                    .setMessage(new Gson().toJson(resultRequest))
                                                    .build();


                                            // Replies go through addWithPriority, the same call
                                            // used for alarms and events, not through the
                                            // generator's path.
                                            queue.addWithPriority(msg);
                                        } catch (Exception e){
                                            logger.error("Error during sending response: " + e.getMessage());
                                        }                                    
                                    }
                                }
                                else {

                                    // Topics with fewer than six segments are treated as requests:
                                    // a payload containing "devAliases" anywhere is parsed as a
                                    // string-keyed message, any other payload as a numerical one.
                                    HonoResponseCallback responder = new HonoResponseCallback(config);
                                    ReceivableMessage receivedMessage;
                                    if (!incomingMessage.contains("devAliases")) {
                                        receivedMessage = new ReceivableMessageNumerical(incomingMessage);
                                    } else {
                                        receivedMessage = new ReceivableMessageString(incomingMessage);
                                    }

                                    // The responder returns null when it has no reply; any reply
                                    // is published on the telemetry topic but flagged as a command
                                    // for the compression choice.
                                    ISendableMessage outcomingMessage = responder.TheMessageChooser(receivedMessage);
                                    if (outcomingMessage != null){
                                        try {
                                            HonoMsg msg = HonoMessageBuilder.builder()
                                                    .setServiceId(config.getServiceId())
                                                    .setTopic(config.getTelemetryTopic())
                                                    .setCreationDate(new Date())
                                                    .setIsCommand(true)
                                                    .setMessage(outcomingMessage.toJson())
                                                    .build();

                                            queue.addWithPriority(msg);
                                        } catch (Exception e){
                                            logger.error("Error during sending response: " + e.getMessage());
                                        }
                                        logger.error("Response message created and added in queue at " + new Date());


                                    }
                                    else {
                                        logger.error("No response provided to incoming message on topic " + topic);

                                    }
                                }

                            });

                        }
                    }




                } catch (Exception e){
                    // Only the synchronous part above, meaning the config reads, logging and task
                    // submission, can reach this catch; the exception is logged and then rethrown
                    // to the MQTT client.
                    logger.error(e.getMessage());
                    throw e;
                }


            }


            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Active"));
        // The queue persists to disk unless only-streaming is set. The size is given in megabytes
        // and converted to bytes, for example 50 gives 52,428,800, and the cast to long comes
        // before the multiplication so sizes above 2047 MB do not overflow int.
        queue = new PersistableQueue<>(!this.config.isOnlyStreaming(), String.valueOf("HONO_" + config.getServiceId()), null, ((long) this.config.getMaxSpaceOnDisk() * 1024 * 1024));
    }

    @Override
    public void onStart() throws ISCTaskInitException, ISCTaskUrrecoverableException {
        // A single thread means generator runs never overlap. With fixed delay, each run starts
        // one delay after the previous run ends; if a run throws, the executor suppresses all
        // later runs.
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleWithFixedDelay(new HonoMessagesGenerator(this.config, queue), config.getLogTimeDelay(), config.getLogTimeDelay(), TimeUnit.MILLISECONDS);
    }

    /**
     * Opens the connection to the iot hub
     */
    @Override
    public void initialize() throws ISCTaskInitException, ISCTaskUrrecoverableException {

        // The counter resets on the first call after the day of month changes.
        if (dayOfMonth != Calendar.getInstance().get(Calendar.DAY_OF_MONTH)) { // Reset limit counters every new day
            dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            dailyMessagesCounter = 0;
        }
        // Once the cap is reached, no connection is attempted for the rest of the day; execute
        // checks the same cap again.
        if (config.isMaxDailyMessagesEnabled() && dailyMessagesCounter >= config.getMaxDailyMessages())
            return;

        // Loops until the broker connects or disposed becomes true. Because disposed is volatile,
        // dispose on another thread ends the loop within one sleep of up to 10 s.
        while (!disposed && !broker.isConnected()) {
            try {
                broker.connect();
            } catch (Exception e) {
                logger.error(e.getMessage());
                try {
                    Thread.sleep(10000); // try to connect to broker each 10000ms
                } catch (InterruptedException e1) {
                    // An interrupt counts as disposal, so the later execute skips sending and
                    // closes the connection.
                    disposed = true;
                    logger.error(e1.getMessage());
                    break;
                }
            }
        }
    }

    @Override
    public void execute() throws ISCTaskException {

        // The queue is drained only while the broker reports connected and under the daily cap. A
        // failing head message ends the drain and is retried on the next run.
        while (!disposed && broker.isConnected() && (!queue.isEmpty())
                && !(config.isMaxDailyMessagesEnabled() && dailyMessagesCounter >= config.getMaxDailyMessages())) {
            // encapMessageAndSend increases the counter only after a publish succeeds. An
            // unchanged count means the head message failed, or peek returned nothing, so the
            // drain stops instead of spinning on the same message.
            int sentBefore = dailyMessagesCounter;
            sendData();
            if (dailyMessagesCounter == sentBefore)
                break;
        }


        // The queue length is reported on every run, even when nothing was sent.
        ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());

        // The connection is closed from the task's own thread once dispose has raised the flag.
        if (disposed) {
            closeConnection();
        }
    }

    @Override
    public void clean() {
        // Manage server disconnection in "initialize" method
    }

    @Override
    public void dispose() {
        // The flag is set first so the connection and sending loops stop. Removing the observers
        // then stops alarm and event enqueues, shutdown lets a running generator pass finish but
        // starts no new one, and only then is the queue closed.
        disposed = true;
        WebLoggerRegistry.get(AlarmStatus.class).deleteObserver(this);
        WebLoggerRegistry.get(EventStatus.class).deleteObserver(this);
        scheduler.shutdown();
        queue.close();
        StatusAppender.getInstance().put(statusString, new ServiceStatus(false, ""));
    }

    /**
     * Failures while disconnecting are logged, not thrown, so the caller's run ends normally.
     */
    private void closeConnection() {

        logger.info("Closing connection with iothub...");
        try {

            // Stop the default client.
            connected = false;
            if (broker != null) {
                broker.disconnect();
                logger.info("Connection closed");
            }
        } catch (Exception e) {
            logger.error("Error while closing connection with iothub: " + e.getMessage());
        }
    }

    /**
     * Returns null for null or empty input and when compression fails. Closing the writer flushes
     * it and finishes the GZIP stream, including its trailer, before the bytes are read; reading
     * earlier would return truncated data.
     */
    public static byte[] gzipCompression(String stringToCompress) {

        if (!StringUtils.isEmpty(stringToCompress)) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(bos);
                OutputStreamWriter osw = new OutputStreamWriter(gzip, StandardCharsets.UTF_8);
                osw.write(stringToCompress);
                osw.close();
                return bos.toByteArray();
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }
        return null;
    }

    private void encapMessageAndSend(HonoMsg message) throws MqttException {
        if (message != null) {
            String toSend = message.getMessage();
            // Counts occurrences of "varId" in the raw JSON text; a payload with three such keys
            // adds 3 to the subscription usage counter.
            int variablesCount = StringUtils.countMatches(toSend, "varId");

            // Commands follow gzip-commands and all other messages follow gzip-payload. If
            // compression returns null, the same text is sent as UTF-8 bytes instead.
            if ((config.isGzipPayload() && !message.isCommand()) || (config.isGzipCommands() && message.isCommand())) { // If the compression was set up, then compresses

                byte[] compressed = gzipCompression(toSend);
                broker.publish(compressed != null ? compressed : toSend.getBytes(StandardCharsets.UTF_8), message.getTopic());
            } else {
                broker.publish(message.getMessage(), message.getTopic());
            }
            logger.debug("Sent message: " + message.getMessage());

            if (LicenseManager.isSubscriptionLicense()) {
                try {
                    WebLoggerRegistry.get(ExchangedDataCounter.class).add(ServiceType.HONO, config.getServiceInstanceName(), variablesCount);
                } catch (Exception e) {
                    logger.error("License is under subscription, but ExchangedDataCounter was not found");
                }
            }
            // Incremented only after publish returned without an exception; execute's progress
            // check and the daily cap both rely on this.
            dailyMessagesCounter++;

            // Update service user interface information
            ISCServiceSchedulator.get().getISCTask(config.getServiceId()).getAttributes().put(ISCTask.TaskAttribute.STATUS_MESSAGE.name(), "Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")");
            // The timestamp uses two-digit day, month and year followed by 24-hour time, matching
            // the task attribute set just above.
            StatusAppender.getInstance().put(statusString, new ServiceStatus(true, "Success (" + new SimpleDateFormat("dd/MM/yy-HH:mm:ss").format(new Date()) + ")"));
        }
    }

    /**
     * Peeks at the head, publishes it and only then dequeues it. On MqttException the message
     * stays at the head for the next attempt; other exceptions propagate to execute.
     */
    public void sendData() {

        HonoMsg inSending = null;

        try {
            // The message is removed only after publish returns. On MqttException it stays at the
            // head and is retried on the next run. Other exceptions propagate to the caller.
            inSending = queue.peek();
            encapMessageAndSend(inSending);
            queue.dequeue();

        } catch (MqttException e) {
            // The message is not dequeued, so it is sent again on the next attempt
            logger.error(e.getMessage());
        }
    }

    /**
     * Exposes the current size of the shared queue, the same value execute publishes as a task
     * attribute.
     */
    public long getQueueSize(){
        return queue.getSize();
    }

    /**
     * The notification argument is cast to int in both handlers, so it must be an Integer id; one
     * observable never matches both type checks.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof EventStatus) {
            manageEvent(arg);
        }
        if (o instanceof AlarmStatus) {
            manageAlarm(arg);
        }
    }

    private void manageAlarm(Object arg) {
        // Builds a synthetic ALARMS/ACTIVE request for this single alarm id, stamped with the
        // current time. A null compiled message means there is nothing to send.
        int alarmId = (int) arg;

        ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.ALARMS, ReceivableMessage.Operations.ACTIVE, null, Arrays.asList(alarmId),
                null, null, new Date().getTime(), null, null);

        IMessageCompiler compiler = new NewActiveAlarmsCompiler2(config);
        ISendableMessage message = compiler.getCompiledMessage(fakeMess);

        if (message != null) {
            logger.debug("Alarm triggered has to be sent on Mqtt. Adding message in queue with priority");
            HonoMsg mes = new HonoMsg();
            mes.setServiceId(config.getServiceId());
            mes.setCreationDate(new Date());
            mes.setMessage(message.toJson());
            mes.setTopic(config.getAlarmsTopic());

            // The message is sent on the alarms topic and added with priority, so it is published
            // before generator output.
            queue.addWithPriority(mes);
        }
    }

    private void manageEvent(Object arg) {
        int eventId = (int) arg;
        EventStatus eventStatus = WebLoggerRegistry.get(EventStatus.class);

        // Events that XvarService reports as on-change are dropped while EventStatus reports them
        // off; all other events are queued whether on or off.
        if ((WebLoggerRegistry.get(XvarService.class).isOnChangeEvent(eventId)) && !eventStatus.isEventOn(eventId)) {
            return;
        }

        IMessageCompiler compiler = new NewEventsCompiler2(config);

        // Unlike the alarm request, this synthetic request carries no timestamp.
        ReceivableMessage fakeMess = new ReceivableMessageNumerical(ReceivableMessage.Components.EVENTS, ReceivableMessage.Operations.ACTIVE, null, Arrays.asList(eventId),
                null, null, null, null, null);
        ISendableMessage message = compiler.getCompiledMessage(fakeMess);

        if (message != null) {
            logger.debug("Event triggered has to be sent on Mqtt. Adding message in queue with priority");
            logger.debug("Generated event message: " + message.toJson());
            HonoMsg mes = new HonoMsg();
            mes.setServiceId(config.getServiceId());
            mes.setCreationDate(new Date());
            mes.setMessage(message.toJson());
            mes.setTopic(config.getEventsTopic());
            // The message goes out on the events topic, added with the same priority call as
            // alarms.
            queue.addWithPriority(mes);
        }
    }

    @Override
    public void onDeleteService() {
        // Removes the queue's persisted data when the service itself is deleted.
        deleteQueue();
    }

    public void deleteQueue() {
        // The null guard allows deletion even if the queue was never created.
        if (queue != null) {
            queue.deleteFromDisk();
        }
    }

}
