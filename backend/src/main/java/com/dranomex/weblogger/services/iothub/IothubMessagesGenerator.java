/*
 * Compiles one telemetry message per run and appends it to the persistable outbound queue for the
 * IoT Hub service. The compiler is chosen once at construction from the service configuration.
 * JSON time-series telemetry takes precedence, then saver telemetry, then full telemetry. The last
 * two each pick a with-studies or without-studies variant from the configured authorization set.
 * After every enqueue, the queue length is published through ISCTaskHelper under the service id.
 */
package com.dranomex.weblogger.services.iothub;

import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.isctasks.ISCTaskHelper;
import com.dranomex.weblogger.messageCompilers.FullTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.FullTelemetryWithoutStudiesCompiler;
import com.dranomex.weblogger.messageCompilers.IMessageCompiler;
import com.dranomex.weblogger.messageCompilers.JsonTimeSeriesCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompiler;
import com.dranomex.weblogger.messageCompilers.SaverTelemetryCompilerWithouStudies;
import com.dranomex.weblogger.messagebeans.ISendableMessage;
import com.dranomex.weblogger.serviceconfig.IothubServiceConfiguration;
import com.dranomex.weblogger.xml.permissions.AuthorizationsService;

import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IothubMessagesGenerator implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(IothubMessagesGenerator.class);
    private IothubServiceConfiguration config;
    private volatile PersistableQueue<IothubMessage> queue;
    /**
     * Assigned in the constructor, and every branch of the selection assigns it, so run() never
     * sees it null.
     */
    private IMessageCompiler compiler = null;

    public IothubMessagesGenerator(IothubServiceConfiguration config, PersistableQueue<IothubMessage> queue) {

        this.config = config;
        this.queue = queue;

        // Must come after config is stored, because the selection reads it.
        setMessageCompilerBasedOnConfig();
    }

    @Override
    public void run() {
        try {
            // Periodic telemetry answers no request, so null is passed as the incoming message. A
            // null result means there is nothing to send, and the run adds nothing to the queue.
            ISendableMessage message = compiler.getCompiledMessage(null);

            if (message != null) {
                IothubMessage msg = new IothubMessage();
                msg.setServiceId(config.getServiceId());
                msg.setMessageId(UUID.randomUUID().toString());
                msg.setCreationDate(new Date());
                msg.setMessage(message.toJson());
                queue.addInQueue(msg);
                // Reads the size after the add, so the published length includes the message just
                // queued.
                ISCTaskHelper.setQueueLengthAttribute(config.getServiceId(), queue.getSize());
            }
        } catch (Exception e) {
            // Every failure is logged and swallowed so that no exception escapes run(); a periodic
            // executor would stop rescheduling a task whose run threw.
            logger.error(e.getMessage());
        }
    }

    /**
     * If both the JSON time-series and saver flags are set, JSON time-series wins. Whether studies
     * exist is checked only here, so later changes to authorizations are not picked up by this
     * instance.
     */
    private void setMessageCompilerBasedOnConfig() {
        if (config.isJtsTelemetry()) {
            compiler = new JsonTimeSeriesCompiler(config);
        } else if (config.isSaverTelemetry()) {
            if (WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet())) {
                compiler = new SaverTelemetryCompiler(config);
            } else {
                compiler = new SaverTelemetryCompilerWithouStudies(config);
            }
        } else {
            // Default configuration is full messages (with all kind of data)
            if (WebLoggerRegistry.get(AuthorizationsService.class).hasStudies(config.getAuthorizationSet())) {
                compiler = new FullTelemetryCompiler(config);
            } else {
                compiler = new FullTelemetryWithoutStudiesCompiler(config);
            }
        }
    }

}
