/*
 * Strategy whose run does nothing, the default for ApplyModificationContext's start and stop
 * steps.
 */
package com.dranomex.weblogger.web.client.wlintegration.strategy;

public class DoNothingStrategy implements WebLoggerStateStrategy {

    /**
     * Returns at once and never throws.
     */
    @Override
    public void run() throws Exception {
        // DO NOTHING!!
    }
}
