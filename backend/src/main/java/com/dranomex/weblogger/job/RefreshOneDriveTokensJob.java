/*
 * Job that, on each doJob call, builds a new MsGraphService, refreshes the OneDrive tokens when
 * canRefreshTokens allows it, then persists them; any exception is logged and ends the run.
 */
package com.dranomex.weblogger.job;

import com.dranomex.weblogger.msgraph.MsGraphService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshOneDriveTokensJob {

	private static final Logger logger = LoggerFactory.getLogger(RefreshOneDriveTokensJob.class);

	public void doJob() {
		logger.debug("Esecuzione job di refresh tokens OneDrive");

		try {
			MsGraphService msGraphService = new MsGraphService();
			if (msGraphService.canRefreshTokens()) {
				msGraphService.refreshTokens();
				logger.debug("Token di OneDrive aggiornati");

				// Reached only if refreshTokens returned normally, so a failed refresh is never
				// persisted.
				msGraphService.persist();
				logger.debug("Token di OneDrive aggiornati e salvati");
			}
		} catch (Exception e) {
			logger.error("Errore durante l'aggiornamento dei tokens per OneDrive");
		}
	}
}
