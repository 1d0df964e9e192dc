/*
 * Uploads every file in the backup directory to an FTP server and records the run in the operation
 * audit trail. run reads connection settings from weblogger.properties and connects, with
 * credentials only when a username is set. It then transfers and deletes the files, writes the
 * audit outcome and disconnects in a finally. transfer is called by the base class once per file
 * and reuses the uploader field that run created.
 */
package com.dranomex.weblogger.backup.tasks;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.constants.AuditOpCodes;
import com.dranomex.weblogger.dao.OperationAuditDAO;
import com.dranomex.weblogger.encryption.PropertiesEncryptor;
import com.dranomex.weblogger.transfer.FTPUploader;

import java.io.File;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementa la logica di trasferimento via FTP dei file di backup
 * 
 * 
 */
public class BackupFTPTransferTask extends BackupTransferTask {

	private static final Logger logger = LoggerFactory
			.getLogger(BackupFTPTransferTask.class);

	/** Il numero di porta di default del servizio FTP */
	private static final int DEFAULT_FTP_PORT = 21;

	/**
	 * Created in run and used by transfer, so it holds the connection for the duration of one run.
	 */
	private FTPUploader uploader;

	/**
	 * Decrypts the FTP password, which is kept encrypted in the properties.
	 */
	private PropertiesEncryptor crypter = PropertiesEncryptor.getInstance();

	public void run() throws Exception {

		logger.info("Inizio trasferimento file di backup via FTP");

		long auditEventId = OperationAuditDAO.insertStart(
				AuditOpCodes.BACKUP_FTP_UPLOAD, new Date());

		// The config and the uploader are obtained before the try, so the finally's disconnect
		// always has an uploader even if connecting fails.
		PropertiesConfiguration propConfig = WebLoggerRegistry.get(
				WebLoggerConfig.class).getConfig("weblogger.properties");

		uploader = new FTPUploader();

		try {
			logger.debug("Connessione al server FTP");
			String username = propConfig
					.getString("remoteBackup.ftp.username");
			// A non-empty username selects an authenticated login; an empty one connects with only
			// server name and port.
			if (!username.isEmpty()) {
				// An empty or missing password is passed as "" without calling decrypt; otherwise
				// the stored value is decrypted first.
				String pwd = propConfig
						.getString("remoteBackup.ftp.password");
				// The port falls back to 21 when remoteBackup.ftp.port is absent.
				uploader.connect(propConfig
						.getString("remoteBackup.ftp.serverName"),
						propConfig.getInt(
								"remoteBackup.ftp.port",
								DEFAULT_FTP_PORT), username,
						StringUtils.isEmpty(pwd) ? "" : crypter.decrypt(pwd));
			} else {
				// solo server e porta
				uploader.connect(propConfig
						.getString("remoteBackup.ftp.serverName"),
						propConfig.getInt(
								"remoteBackup.ftp.port",
								DEFAULT_FTP_PORT));
			}

			Collection<File> filesToTransfer = getBackupDirFiles();
			try {
				transferFiles(filesToTransfer);
			} finally {
				// The finally deletes the local files even if some uploads failed.
				deleteQuietly(filesToTransfer);
			}
			logger.info("Trasferimento file completato con successo");

			// inserisce un elemento nell'audit trail
			OperationAuditDAO.insertEndOK(auditEventId, new Date());

		} catch (Exception e) {
			logger.error("Errore durante l'upload dei file di backup", e);
			// inserisce un elemento nell'audit trail
			OperationAuditDAO.insertEndKO(auditEventId, new Date(), e);
			throw e;
		} finally {
			// Runs on success and on failure, including when connect itself threw.
			uploader.disconnect();
		}
	}

	/**
	 * Trasferisce il singolo file
	 */
	protected void transfer(File file) throws Exception {
		// Only the .zip extension selects binary mode, so "db.zip" goes binary while "table.csv"
		// goes in text mode.
		boolean binary = isBinary(file);
		if (binary) {
			logger.debug("Il file è binario");
		}
		// carica il file
		uploader.upload(file, binary);
	}
}
