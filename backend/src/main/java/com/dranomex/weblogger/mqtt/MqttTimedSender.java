package com.dranomex.weblogger.mqtt;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.messageCompilers.FullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.FullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.services.mqtt.MqttMsg;
import com.dranomex.weblogger.mqttnew.BrokerSender;
import com.dranomex.weblogger.mqttnew.MqttMessageBuilder;
import com.dranomex.weblogger.serviceconfig.MqttServiceConfiguration;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;
import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Periodical sender for sending messages on Mqtt.<br>
 * There are two parts: the first, where it sends Telemetry and the second, where it sends events.<br>
 * 
 * 
 *
 */
public class MqttTimedSender extends Observable implements Runnable {

    /**
     * Periodic telemetry sender for one MQTT service. Each produced message is queued on the
     * BrokerSender and then observers are notified, which makes the BrokerSender connect, drain
     * its queue and balance it against the db.
     */
    private static final Logger logger = LoggerFactory.getLogger(MqttTimedSender.class);

    private BrokerSender sender;

    /**
     * EventSender for send Events
     */
    private MqttEventSender eventNotificationsSender;

    private MqttAlarmSender alarmNotificationsSender;

    /**
     * Flag for understand if this thread is interrupted.
     */
    private boolean interrupted = false;

    /**
     * Thread executing run(), interrupted by dispose().
     */
    private volatile Thread runThread;

    /**
     * Configuration of the Mqtt service handled by this sender.
     */
    private MqttServiceConfiguration config;

    /**
     * MessageCompiler for this sender
     */
    private IMessageCompiler messageCompiler = null;

    /**
     * Sleep time for give a delay to the periodic messages
     */
    private int sleepTimeMillis = 1000;

    /**
     * Default constructor
     * 
     * @param config
     * @throws Exception
     */
    public MqttTimedSender(MqttServiceConfiguration config) throws Exception {
        this.config = config;
        // The configured log delay is the pause between two telemetry cycles.
        sleepTimeMillis = config.getLogTimeDelay();
        try {
            logger.debug("Creating broker sender for config "+config.getServiceId());
            this.sender = new BrokerSender(config);
            // Registers this sender as observed by the BrokerSender, so each notifyObservers in
            // run() calls BrokerSender.update.
            sender.addObservable(this);
            logger.debug("Broker sender for config "+config.getServiceId()+" created");
        } catch (Exception e) {
            logger.error("Problems creating broker for config "+config.getServiceId()+": "+e.getMessage());
            // Rethrown so construction fails and no compiler or event and alarm senders are
            // created.
            throw e;
        }

        // The compiler is chosen once here, so later configuration changes are not seen by a
        // running sender.
        messageCompiler = getMessageCompilerBasedOnConfig(config);
        /*
         * event notification timed sender
         */
        eventNotificationsSender = new MqttEventSender(sender,config);
        alarmNotificationsSender = new MqttAlarmSender(sender,config);
    }


    @Override
    public void run() {
        runThread = Thread.currentThread();
        sender.connect();
        while(!interrupted) {
            try {
                // A null message skips both queuing and notification, so the BrokerSender is not
                // driven in that cycle.
                ISendableMessage message = messageCompiler.getCompiledMessage(null);
                if(message!=null) {
                    MqttMsg msg = MqttMessageBuilder.builder()
                            .setServiceId(config.getServiceId())
                            .setTopic(config.getTelemetryTopic())
                            .setCreationDate(new Date())
                            .setIsCommand(false)
                            .setMessage(message.toJson())
                            .build();
                    sender.addMessageToQueue(msg);
                    // Observable.notifyObservers does nothing unless setChanged was called first.
                    setChanged();
                    notifyObservers();
                }
            }
            catch(Exception e) {
                logger.error("Impossible to create mqtt message: "+e.getMessage());
            }

            try {
                // The real period is compile time plus this sleep, so it is always longer than
                // sleepTimeMillis.
                Thread.sleep(sleepTimeMillis);
            }
            catch (InterruptedException e) {
                // The loop exits after this cycle. The thread's interrupt status is not restored.
                this.interrupted = true;
                logger.error("Mqtt thread interrupted:"+e.getMessage());
            }
        }
        sender.dispose();
    }

    /**
     * 
     * @return a message compiler based on config
     */
    private IMessageCompiler getMessageCompilerBasedOnConfig(MqttServiceConfiguration config) {
        IMessageCompiler messageCompiler = null;
        // JSON time series takes precedence over saver format, and full telemetry is the fallback.
        // Only the last two check studies to choose a variant.
        if(config.isJtsTelemetry()) {
            messageCompiler = new JsonTimeSeriesCompiler(config);
        }
        else if(config.isSaverTelemetry()) {
            if(WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet()))
                messageCompiler = new SaverTelemetryCompiler(config);
            else
                messageCompiler = new SaverTelemetryCompilerWithouStudies(config);
        }
        else {
            if(WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet()))
                messageCompiler = new FullTelemetryCompiler(config);
            else
                messageCompiler = new FullTelemetryWithoutStudiesCompiler(config);
        }

        return messageCompiler;
    }


    /**
     * This method dispose this sender.<br>
     * Inside, also the EventSender will be disposed.<br>
     * 
     */
    public void dispose() {
        if(eventNotificationsSender != null) 
            eventNotificationsSender.dispose();
        if(alarmNotificationsSender != null) 
            alarmNotificationsSender.dispose();
        sender.dispose();
        this.interrupted = true;
        // This interrupts the thread executing run(), so a pending sleep ends and the loop stops.
        Thread t = runThread;
        if(t != null)
            t.interrupt();
    }

    /**
     * 
     * @return integer identifier equal to service identifier
     */
    public int getServiceId() {
        return config.getServiceId();
    }

    public int getMaxSizeInMB() {
        return config.getMaxSpaceOnDisk();
    }


}
