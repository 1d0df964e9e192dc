/*
 * Uploads every file in the backup directory to OneDrive Business through MsGraphServiceV2 and
 * records the run in the operation audit trail. run creates the service with no arguments, then
 * the base class's transferFiles calls transfer once per file. Local files are deleted afterwards
 * whatever the outcome. Before each upload, transfer refreshes the service tokens, reads the
 * destination folder and builds a drive item path from it.
 */
package com.dranomex.weblogger.backup.tasks;

import com.dranomex.weblogger.constants.AuditOpCodes;
import com.dranomex.weblogger.dao.OperationAuditDAO;
import com.dranomex.weblogger.msgraph.MsGraphServiceV2;

import java.io.File;
import java.util.Collection;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementa la logica di trasferimento via Microsoft OneDrive Business dei
 * file di backup
 * 
 */
public class BackupOneDriveBusinessTransferTask extends BackupTransferTask {

	private static final Logger logger = LoggerFactory
			.getLogger(BackupOneDriveBusinessTransferTask.class);

	/** Il servizio Microsoft msgraph */
	private MsGraphServiceV2 service;

	public void run() throws Exception {

		logger.info("Inizio trasferimento file di backup su OneDrive Business");

		// audit logging
		long auditEventId = OperationAuditDAO.insertStart(
				AuditOpCodes.BACKUP_ONEDRIVE_BUSINESS_UPLOAD, new Date());

		try {
			logger.debug("Connessione a OneDrive Business");
			// Assigned to the field that transfer reads, so transfer must not run before this
			// line.
			service = new MsGraphServiceV2();

			Collection<File> filesToTransfer = getBackupDirFiles();
			try {
				transferFiles(filesToTransfer);
			} finally {
				// The files are deleted in the finally, so they are removed even when an upload
				// fails.
				deleteQuietly(filesToTransfer);
			}
			logger.info("Trasferimento file completato con successo");
			// inserisce un elemento nell'audit trail
			OperationAuditDAO.insertEndOK(auditEventId, new Date());
		} catch (Exception e) {
			logger.error("Errore durante l'upload dei file di backup", e);
			// inserisce un elemento nell'audit trail
			OperationAuditDAO.insertEndKO(auditEventId, new Date(), e);
			// The audit entry is closed as KO first, then the original exception is rethrown to
			// the caller.
			throw e;
		}
	}

	/**
	 * Trasferisce il singolo file
	 */
	protected void transfer(File file) throws Exception {
		// Tokens are refreshed before every file. The boolean result is not checked here, so the
		// upload is attempted either way.
		refreshTokens(service);
		
		String destinationFolder = service.getOneDriveFolder();
		logger.debug("Cartella OneDrive Business di destinazione: {}",
				destinationFolder);
		
		// The folder is appended under the drive root: a folder "backup" gives
		// "/drive/root:/backup".
		String itemPath = "/drive/root:/" + destinationFolder;
		
		service.uploadFile(file, itemPath);
		logger.info("File uploadato su OneDrive Business col nome {}",
				file.getName());
	}
	
	/**
	 * Reports failure only through the log and a false result. It returns false when the service
	 * cannot refresh or when refreshTokens throws, and true only after a refresh that completed
	 * without an exception.
	 */
	protected boolean refreshTokens(MsGraphServiceV2 graphService) {
		if (!graphService.canRefreshTokens()) {
			// non è possibile rinfrescare i token
			logger.error("Impossibile rinfrescare i token del servizio msgraph");
			return false;
		} else {
			// rinfresca i token
			try {
				graphService.refreshTokens();
			} catch (Exception e) {
				logger.error("Errore durante il rinfresco dei token", e);
				return false;
			}
		}
		return true;
	}
}
