package com.dranomex.weblogger.web.client.wlintegration.strategy;

import com.dranomex.weblogger.web.client.AppContext;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks up the controller from Spring when the object is created, so the Spring context must
 * already be available by then.
 */
public class ApplyModificationContext {
    private static final Logger logger = LoggerFactory
            .getLogger(ApplyModificationContext.class);
    // Recupera il controller per WebLogger dal context Spring
    private final WebLoggerController ctl = AppContext.getApplicationContext()
            .getBean(WebLoggerController.class);
    private WebLoggerStateStrategy startStrategy;
    private WebLoggerStateStrategy stopStrategy;

    /**
     * With no-op hooks, apply() only restarts WebLogger.
     */
    public ApplyModificationContext() {
        this(new DoNothingStrategy(), new DoNothingStrategy());
    }

    public ApplyModificationContext(WebLoggerStateStrategy startStrategy,
            WebLoggerStateStrategy stopStrategy) {
        this.startStrategy = startStrategy;
        this.stopStrategy = stopStrategy;
    }

    /**
     * The stop hook runs while WebLogger is down and the start hook after the restart. If a step
     * throws, the later steps are skipped.
     */
    public void apply() throws Throwable {
        // Interrompe il sistema di logging di Weblogger
        ctl.shutdownWeblogger();
        // Esegue l'istruzione di onStop
        stopStrategy.run();
        // Fa ripartire Weblogger con la nuova configurazione
        ctl.startWeblogger(true);
        // Esegue l'istruzione di onStart
        startStrategy.run();
    }

    /**
     * A null strategy makes apply() throw.
     */
    public void setStartStrategy(WebLoggerStateStrategy startStrategy) {
        this.startStrategy = startStrategy;
    }

    public void setStopStrategy(WebLoggerStateStrategy stopStrategy) {
        this.stopStrategy = stopStrategy;
    }
}
