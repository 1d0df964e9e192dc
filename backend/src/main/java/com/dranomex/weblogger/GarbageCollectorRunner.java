/*
 * Runnable that asks the JVM for a garbage collection through System.gc() and logs the local start
 * and end times around that request.
 */
package com.dranomex.weblogger;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GarbageCollectorRunner implements Runnable {

    private static final Logger LOGGER = LoggerFactory.getLogger(GarbageCollectorRunner.class);

    public void run() {
        LOGGER.info("Running garbage collector at " + new Date().toLocaleString());
        System.gc();
        LOGGER.info("Garbage collection end at " + new Date().toLocaleString());
    }

}
