/*
 * Starts up to two long-running Yammer workers on a shared two-thread pool and stops them again.
 * Startup happens only when a stored access token exists: the alarm sender, fed by the given
 * observer, and the post poller are each started only if their property flag is set. stopService
 * stops and interrupts whichever workers were created, then shuts the pool down, and can be called
 * before startService.
 */
package com.dranomex.weblogger.yammer.service;

import com.dranomex.weblogger.yammer.observer.YammerAlarmObserver;
import com.dranomex.weblogger.yammer.runnable.YammerAlarmSender;
import com.dranomex.weblogger.yammer.runnable.YammerPostPoller;
import com.dranomex.weblogger.yammer.utils.YammerPropertiesConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YammerExecutorService {

    private static final Logger LOGGER = LoggerFactory.getLogger(YammerExecutorService.class);

    private YammerAlarmSender alarmSender;
    private YammerPostPoller postPoller;
    private ExecutorService executor;

    /**
     * Avvia l'ExecutorService Yammer
     */
    public void startService(YammerAlarmObserver alarmObserver) {
        // The stored token is stripped to null, so a blank token counts as absent and nothing is
        // started.
        if (!StringUtils.isEmpty(YammerPropertiesConfiguration.getAccessToken())) {
            boolean alarmServiceEnabled = YammerPropertiesConfiguration.isYammerAlarmServiceEnabled();
            boolean messageServiceEnabled = YammerPropertiesConfiguration.isYammerMessageServiceEnabled();

            // The pool is sized for both workers to run at once; it is created even when both
            // flags are false.
            executor = Executors.newFixedThreadPool(2);
            if (alarmServiceEnabled) {
                alarmSender = new YammerAlarmSender(alarmObserver);
                executor.execute(alarmSender);
            }
            if (messageServiceEnabled) {
                postPoller = new YammerPostPoller();
                executor.execute(postPoller);
            }
        } else {
            LOGGER.error("Impossibile avviare il servizio Yammer per assenza dell'authentication token");
        }
    }

    /**
     * Blocca tutti i thread Yammer attualmente in esecuzione
     */
    public void stopService() {
        if (alarmSender != null) {
            try {
                // The sender is told to stop and then interrupted; any exception is swallowed so
                // the poller and the pool are still shut down.
                alarmSender.stopSender();
                alarmSender.interrupt();
            } catch (Exception e) {
            }
        }
        if (postPoller != null) {
            try {
                postPoller.stopPoller();
                postPoller.interrupt();
            } catch (Exception e) {
            }
        }
        // L'executor non esiste se il servizio non è mai stato avviato
        if (executor != null) {
            // shutdownNow interrupts running tasks and discards any that are still queued.
            executor.shutdownNow();
        }
    }
}
