package com.dranomex.weblogger.netty.watchdog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.util.HashedWheelTimer;
import org.jboss.netty.util.Timeout;
import org.jboss.netty.util.Timer;
import org.jboss.netty.util.TimerTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WatchDog {

    private static final Logger logger = LoggerFactory
            .getLogger(WatchDog.class);

    /**
     * The wheel timer owns a worker thread, and timeout precision is limited by its tick.
     * destroy() stops the thread.
     */
    private final Timer timer = new HashedWheelTimer();
    private Timeout timeout;
    private final int timeoutMillis;
    private final List<ITimeoutListener> ll = new ArrayList<ITimeoutListener>();

    /**
     * Allarme di timeout
     * 
     * @param timeoutMillis
     *            specifica il tempo di inattività in millisecondi per cui il timer deve scattare, quando cioè si sono
     *            verificati timeoutMillis millisecondi da che il timer è stato creato o resettato
     */
    public WatchDog(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Resetta il timer della watchdog
     */
    public synchronized void reset() {
        logger.debug("Reset del WatchDog");
        // The pending timeout is cancelled first. Otherwise both the old and the new timeout would
        // fire.
        if (timeout != null) {
            timeout.cancel();
            timeout = null;
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run(Timeout paramTimeout) throws Exception {
                // Runs on the timer thread and fires once. reset() must be called again to re-arm.
                timeout = null;
                fireTimedOut();
            }
        };
        timeout = timer.newTimeout(task, timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Da chiamare solo quando non serve più l'oggetto, alla chiusura
     * dell'applicazione ad esempio
     */
    public synchronized void destroy() {
        logger.debug("WatchDog destroy");
        // After stop(), newTimeout() throws IllegalStateException, so reset() must not be called
        // after destroy().
        timer.stop();
        timeout = null;
        ll.clear();
    }

    private void fireTimedOut() {
        for (ITimeoutListener l : ll) {
            l.timedOut();
        }
    }

    public synchronized void addTimeoutListener(ITimeoutListener l) {
        // Null and duplicate listeners are ignored. Notification follows insertion order.
        if (l != null && !ll.contains(l)) {
            ll.add(l);
        }
    }

    public synchronized void removeTimeoutListener(ITimeoutListener l) {
        ll.remove(l);
    }
}
