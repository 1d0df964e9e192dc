/*
 * Job that, on each doJob call, fetches the weblogger.properties configuration from the
 * WebLoggerConfig held in WebLoggerRegistry and hands it to doSync, whose body is empty.
 */
package com.dranomex.weblogger.job;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SiemensCNPartProgramSyncJob {

	private volatile boolean running = false;

	private static final Logger logger = LoggerFactory.getLogger(SiemensCNPartProgramSyncJob.class);

	public void doJob() {
			PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
			this.doSync(propConfig);
	}

	private void doSync(PropertiesConfiguration propConfig) {
	}

}
