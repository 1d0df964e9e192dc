/*
 * Thread that, when run, logs a VM shutdown request, stops the given WebLogger and then disposes
 * the core H2 connection pool.
 */
package com.dranomex.weblogger;

import com.dranomex.weblogger.h2.H2ConnectionFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Classe con il compito di arrestare il WebLogger.
 */
public class WebLoggerShutdownHook extends Thread {

	private static final Logger logger = LoggerFactory.getLogger(WebLoggerShutdownHook.class);

    private final WebLogger webLoggerInstance;

    /**
     * @param webLoggerInstance
     *            l'istanza del WebLogger.
     */
    public WebLoggerShutdownHook(final WebLogger webLoggerInstance) {

        this.webLoggerInstance = webLoggerInstance;
    }

    @Override
    public void run() {

        System.out.println("Pervenuta richiesta di shutdown VM");
        logger.info("Pervenuta richiesta di shutdown VM");
        webLoggerInstance.shutdown();
        // Disposed only after shutdown returns, so the WebLogger's shutdown still runs while the
        // pool exists.
        H2ConnectionFactory.disposeCoreDbPool();
    }

}
