/*
 * Uploads every file in the backup directory to Dropbox and records the run as an operation audit
 * event. run opens the audit event, builds a DropboxService from the configured key, secret and
 * token, and checks its state. Four failing states throw; any other state sends the files through
 * the base class's transferFiles, which calls transfer once per file, largest first. The service
 * field is assigned in run and read by transfer, so transfer only works after run has set it.
 */
package com.dranomex.weblogger.backup.tasks;

import com.dranomex.weblogger.constants.AuditOpCodes;
import com.dranomex.weblogger.dao.OperationAuditDAO;
import com.dranomex.weblogger.dropbox.DropboxFiles;
import com.dranomex.weblogger.dropbox.DropboxPropertiesConfiguration;
import com.dranomex.weblogger.dropbox.DropboxService;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.Date;

import org.apache.poi.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementa la logica di trasferimento via Dropbox dei file di backup
 * 
 * 
 */
public class BackupDbxTransferTask extends BackupTransferTask {

	private static final Logger logger = LoggerFactory
			.getLogger(BackupDbxTransferTask.class);

	/** Il servizio Dropbox */
	private DropboxService service;

	/**
	 * The outcome is always written to the audit trail before run returns or throws, as OK on
	 * success and KO with the exception otherwise.
	 */
	public void run() throws Exception {

		logger.info("Inizio trasferimento file di backup su Dropbox");

		// audit logging
		long auditEventId = OperationAuditDAO.insertStart(
				AuditOpCodes.BACKUP_DBX_UPLOAD, new Date());

		// The try wraps the connection as well as the upload, so configuration and state errors
		// also reach the KO audit branch.
		try {
			logger.debug("Connessione a Dropbox");
			String APP_KEY = DropboxPropertiesConfiguration.getAppKey();
			String APP_SECRET = DropboxPropertiesConfiguration.getAppSecret();
			String token = DropboxPropertiesConfiguration.getToken();

			service = new DropboxService(APP_KEY, APP_SECRET, token);

			DropboxService.State state = service.getState();

			// The default branch covers every state not listed here, so any State constant other
			// than these four is treated as a usable connection.
			switch (state) {
			case NO_AUTH:
				logger.error("Nessuna configurazione Dropbox esistente");
				throw new IllegalStateException(
						"Nessuna configurazione Dropbox esistente");
			case DROPBOX_UNREACHABLE:
				logger.error("Dropbox irraggiungibile");
				throw new IllegalStateException("Dropbox irraggiungibile");
			case INVALID_TOKEN:
				logger.error("Token obsoleto o non valido");
				throw new IllegalStateException(
						"Token obsoleto o non valido");
			case ERROR:
				logger.error("Errore durante la connessione a Dropbox");
				throw new IllegalStateException(
						"Errore durante la connessione a Dropbox");
			default:
				Collection<File> filesToTransfer = getBackupDirFiles();
				// Files are deleted in the finally, so they are removed locally even when one or
				// more uploads fail.
				try {
					transferFiles(filesToTransfer);
				} finally {
					deleteQuietly(filesToTransfer);
				}
				// This line and the OK audit entry are reached only if transferFiles threw
				// nothing, meaning every single file uploaded.
				logger.info("Trasferimento file completato con successo");
				// inserisce un elemento nell'audit trail
				OperationAuditDAO.insertEndOK(auditEventId, new Date());
			}

		} catch (Exception e) {
			logger.error("Errore durante l'upload dei file di backup", e);
			// inserisce un elemento nell'audit trail
			OperationAuditDAO.insertEndKO(auditEventId, new Date(), e);
			// Rethrown after the KO entry so the caller still sees the original failure.
			throw e;
		}
	}

	/**
	 * Trasferisce il singolo file
	 */
	protected void transfer(File file) throws Exception {
		// Declared outside the try so the finally can close the stream.
		FileInputStream is = null;
		try {
			is = new FileInputStream(file);
			String destinationFolder = DropboxPropertiesConfiguration
					.getBackupFolder();
			logger.debug("Cartella Dropbox di destinazione: {}",
					destinationFolder);
			String destinationFilePath = DropboxFiles.getPath(
					destinationFolder, file.getName());
			// The file length is passed with the stream. The returned name is what Dropbox stored,
			// which may differ from the local file name, so that is what gets logged.
			String filename = service.uploadFile(destinationFilePath, is,
					file.length());
			logger.info("File uploadato su Dropbox col nome {}", filename);
		} finally {
			// chiude lo stream
			IOUtils.closeQuietly(is);
		}
	}
}
