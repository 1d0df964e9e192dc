/*
 * Job class whose doJob method has an empty body, holding a logger, a volatile running flag and a
 * static status string.
 */
package com.dranomex.weblogger.job;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeidenhainCNPartProgramSyncJob {

    private static final Logger logger = LoggerFactory.getLogger(HeidenhainCNPartProgramSyncJob.class);
	private volatile boolean running = false;
	private static String status = "";

    public void doJob() {
    }

}
