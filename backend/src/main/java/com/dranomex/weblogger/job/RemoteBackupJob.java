/*
 * Runs remote backups to FTP, Dropbox and OneDrive Business, each switched on by its own flag in
 * weblogger.properties. For each enabled target, the backup directory is emptied and BackupBuilder
 * writes fresh files and returns per-table records. The target's transfer task then uploads the
 * files, and only after that are the records saved and a mail notification queued. The targets
 * share one directory, which is why each clears it first. A failure raises a system alarm and ends
 * that target only.
 */
package com.dranomex.weblogger.job;

import com.dranomex.weblogger.alarm.system.SysAlarmCodes;
import com.dranomex.weblogger.alarm.system.SysAlarmUtils;
import com.dranomex.weblogger.backup.BackupBuilder;
import com.dranomex.weblogger.backup.operations.db.dataselector.LogTableDataSelector;
import com.dranomex.weblogger.backup.tasks.BackupDbxTransferTask;
import com.dranomex.weblogger.backup.tasks.BackupFTPTransferTask;
import com.dranomex.weblogger.backup.tasks.BackupOneDriveBusinessTransferTask;
import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.constants.BackupTypes;
import com.dranomex.weblogger.constants.Constants;
import com.dranomex.weblogger.dao.BackupDataDAO;
import com.dranomex.weblogger.dao.GeneralNotificationsDAO;
import com.dranomex.weblogger.model.entity.BackupData;
import com.dranomex.weblogger.msgraph.MsGraphService;
import com.dranomex.weblogger.schema.xntf.Mail;
import com.dranomex.weblogger.util.I18nMessages;
import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.xml.xntf.XntfService;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteBackupJob {

	/**
	 * Subject keys are formatted with the plant name; content keys take no arguments.
	 */
	private static final String NOTIFY_DBX_SUBJECT_KEY = "notify.dbxBackup.subject";
	private static final String NOTIFY_DBX_CONTENT_KEY = "notify.dbxBackup.content";
	private static final String NOTIFY_FTP_SUBJECT_KEY = "notify.ftpBackup.subject";
	private static final String NOTIFY_FTP_CONTENT_KEY = "notify.ftpBackup.content";
	private static final String NOTIFY_ONEDRIVE_BUSINESS_SUBJECT_KEY = "notify.oneDriveBusinessBackup.subject";
	private static final String NOTIFY_ONEDRIVE_BUSINESS_CONTENT_KEY = "notify.oneDriveBusinessBackup.content";

	
	private static final Logger logger = LoggerFactory.getLogger(RemoteBackupJob.class);

	

	public RemoteBackupJob() {
	}
	
	/**
	 * The targets run in this fixed order and their boolean results are ignored, so a failed FTP
	 * backup does not stop the Dropbox or OneDrive one.
	 */
	public void doJob() {
		PropertiesConfiguration propConfig = WebLoggerRegistry.get(WebLoggerConfig.class).getConfig("weblogger.properties");
		
		doBackupFtp(propConfig);
		doBackupDbx(propConfig);
		doBackupOneDriveBusiness(propConfig);
		
	}
	
	private boolean doBackupFtp(PropertiesConfiguration propConfig) {
		// A missing key means FTP backup is off.
		boolean enableFtpBackup = propConfig.getBoolean("remoteBackup.ftp.enable", false);
		
		// Se la property non è presente usa il valore di default
		boolean enableFtpBackupData = propConfig.getBoolean("remoteBackup.ftp.enableLogData", Constants.REMOTE_BACKUP_FTP_ENABLE_LOG_DATA_DEFAULT);
		
		logger.info("Backup remoto ftp {}", enableFtpBackup ? "abilitato" : "disabilitato");
		
		if(enableFtpBackup) {
			List<BackupData> backupDataList = null;

			// Effettua la creazione del file di backup
			try {
				// Files left by an earlier build or target are removed so that only this build's
				// output is uploaded.
				clearBackupDir();
				BackupBuilder builder = new BackupBuilder();
				// The second argument decides whether log data is included. Dropbox and OneDrive
				// always pass true.
				backupDataList = builder.build(BackupTypes.FTP, enableFtpBackupData);
				
			} catch (Throwable t) {
				logger.error("Errore durante la creazione del backup (ftp)", t);
				SysAlarmUtils.insertAlarm(
						SysAlarmCodes.BACKUP_BUILD_ERROR, 
						SysAlarmCodes.getDescMessage(SysAlarmCodes.BACKUP_BUILD_ERROR), 
						true);
				return false;
			}
			try {
				// insertBackupData runs only if the upload returned without throwing, so a failed
				// upload stores no backup records.
				new BackupFTPTransferTask().run();
				insertBackupData(backupDataList);
				
				XntfService xntfService = WebLoggerRegistry.get(XntfService.class);
				
				Mail generalNotificationMail = xntfService.getNotifications().getGroups().getGeneralGroup().getMail();
				
				// The notification is queued only when the general group has a mail setting and
				// that setting is enabled.
				if(generalNotificationMail != null && generalNotificationMail.isEnabled()) {
				
					// Invia una notifica via email al sevizio xntf
					String subject = I18nMessages.getMessage(NOTIFY_FTP_SUBJECT_KEY, PlantNameUtil.getPlantName());
					String content = I18nMessages.getMessage(NOTIFY_FTP_CONTENT_KEY);
				
					insertEmailNotificationRequest(subject, content);
				}

			} catch (Throwable t) {
				logger.error("Errore durante il backup ftp", t);
				
				
				SysAlarmUtils.insertAlarm(
						SysAlarmCodes.FTP_BACKUP_UPLOAD_ERROR, 
						SysAlarmCodes.getDescMessage(SysAlarmCodes.FTP_BACKUP_UPLOAD_ERROR), 
						true);
				
				
				return false;
			}
		}
		
		return true;
	}
	
	private boolean doBackupDbx(PropertiesConfiguration propConfig) {
		// This key ends in "enabled", unlike the FTP key, and it also defaults to false.
		boolean enableDbxBackup = propConfig.getBoolean("remoteBackup.dbx.enabled", false);

		logger.info("Backup remoto dbx {}", enableDbxBackup ? "abilitato" : "disabilitato");
		
		if(enableDbxBackup) {
			List<BackupData> backupDataList = null;
			
			// Effettua la creazione del file di backup
			try {
				clearBackupDir();
				BackupBuilder builder = new BackupBuilder();
				// Dropbox backups always include log data.
				backupDataList = builder.build(BackupTypes.DBX, true);
				
			} catch (Throwable t) {
				logger.error("Errore durante la creazione del backup (dbx)", t);
				SysAlarmUtils.insertAlarm(
						SysAlarmCodes.BACKUP_BUILD_ERROR, 
						SysAlarmCodes.getDescMessage(SysAlarmCodes.BACKUP_BUILD_ERROR), 
						true);
				return false;
			}
			try {
				new BackupDbxTransferTask().run();
				insertBackupData(backupDataList);

				XntfService xntfService = WebLoggerRegistry.get(XntfService.class);
				
				Mail generalNotificationMail = xntfService.getNotifications().getGroups().getGeneralGroup().getMail();
				
				if(generalNotificationMail != null && generalNotificationMail.isEnabled()) {

					
					// Invia una notifica via email al sevizio xntf
					String subject = I18nMessages.getMessage(NOTIFY_DBX_SUBJECT_KEY, PlantNameUtil.getPlantName());
					String content = I18nMessages.getMessage(NOTIFY_DBX_CONTENT_KEY);
				
					insertEmailNotificationRequest(subject, content);
				}
				
			} catch (Throwable t) {
				// As for FTP, any failure after the build, including saving records or queuing the
				// notification, raises the Dropbox upload alarm.
				logger.error("Errore durante il backup su Dropbox", t);
				
				SysAlarmUtils.insertAlarm(
						SysAlarmCodes.DBX_BACKUP_UPLOAD_ERROR, 
						SysAlarmCodes.getDescMessage(SysAlarmCodes.DBX_BACKUP_UPLOAD_ERROR), 
						true);
				
				return false;
			}
		}
		
		return true;
	}
	
	private boolean doBackupOneDriveBusiness(PropertiesConfiguration propConfig) {
		boolean enableOneDriveBackup = propConfig.getBoolean("remoteBackup.onedrive.business.enabled", false);

		logger.info("Backup remoto onedrive business {}", enableOneDriveBackup ? "abilitato" : "disabilitato");
		
		if(enableOneDriveBackup) {
			List<BackupData> backupDataList = null;
			
			// Effettua la creazione del file di backup
			try {
				clearBackupDir();
				BackupBuilder builder = new BackupBuilder();
				// Output is split into files of at most 90% of
				// MsGraphService.MAX_UPLOAD_FILE_SIZE, rounded to the nearest integer. For
				// example, a maximum of 1000 bytes would give 900.
				int maxChunkFileSize = (int) Math.round(MsGraphService.MAX_UPLOAD_FILE_SIZE * 0.9); // 90% della dimensione massima di un chunk
				backupDataList = builder.build(BackupTypes.ONEDRIVE_BUSINESS, maxChunkFileSize, true);
				
			} catch (Throwable t) {
				logger.error("Errore durante la creazione del backup (onedrive business)", t);
				SysAlarmUtils.insertAlarm(
						SysAlarmCodes.BACKUP_BUILD_ERROR, 
						SysAlarmCodes.getDescMessage(SysAlarmCodes.BACKUP_BUILD_ERROR), 
						true);
				return false;
			}
			try {
				new BackupOneDriveBusinessTransferTask().run();
				insertBackupData(backupDataList);

				XntfService xntfService = WebLoggerRegistry.get(XntfService.class);
				
				Mail generalNotificationMail = xntfService.getNotifications().getGroups().getGeneralGroup().getMail();
				
				if(generalNotificationMail != null && generalNotificationMail.isEnabled()) {

					
					// Invia una notifica via email al sevizio xntf
					String subject = I18nMessages.getMessage(NOTIFY_ONEDRIVE_BUSINESS_SUBJECT_KEY, PlantNameUtil.getPlantName());
					String content = I18nMessages.getMessage(NOTIFY_ONEDRIVE_BUSINESS_CONTENT_KEY);
				
					insertEmailNotificationRequest(subject, content);
				}
				
			} catch (Throwable t) {
				// Any failure after the build raises the OneDrive Business upload alarm.
				logger.error("Errore durante il backup su OneDrive Business", t);
				
				SysAlarmUtils.insertAlarm(
						SysAlarmCodes.ONEDRIVE_BUSINESS_BACKUP_UPLOAD_ERROR, 
						SysAlarmCodes.getDescMessage(SysAlarmCodes.ONEDRIVE_BUSINESS_BACKUP_UPLOAD_ERROR), 
						true);
				
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Records are inserted one at a time in list order. An SQLException stops at that record,
	 * leaves earlier inserts in place and reaches the caller's catch, which raises the upload
	 * alarm even though the files were already uploaded.
	 */
	private void insertBackupData(List<BackupData> backupDataList) throws SQLException {
		for (BackupData backupData: backupDataList) {
			logger.debug("Aggiornamento info sul backup tabelle {}", backupData.getTableName());
			BackupDataDAO.insertBackupData(backupData);
			// the log data's last row id moves on only now that the backup is uploaded
			if ("LOG_DATA".equals(backupData.getTableName()))
				LogTableDataSelector.storeLastRowIdBackupped(backupData.getBackupType(), backupData.getRecordId());
		}
	}
	
	private void clearBackupDir() {
		Collection<File> files = getBackupDirFiles();
		deleteQuietly(files);
	}

	/**
	 * FileUtils.deleteQuietly swallows failures, so a file that cannot be deleted stays without
	 * any error.
	 */
	private void deleteQuietly(Collection<File> files) {
		for (File file: files) {
			logger.debug("Rimozione file {}", file.getAbsolutePath());
			

			FileUtils.deleteQuietly(file);
		}
	}
	
	/**
	 * Only files directly inside the backup directory are returned, because the null directory
	 * filter keeps FileUtils.listFiles from descending into subdirectories. A missing directory
	 * yields an empty list, so clearing does nothing.
	 */
	private Collection<File> getBackupDirFiles() {
		File backupDir = new File(getBackupDir());
		
		if (backupDir.exists())
			return FileUtils.listFiles(backupDir, TrueFileFilter.INSTANCE, null);
		
		return new ArrayList<File>();
	}
	
	private String getHomeDir() {
		// WEBLOGGER_HOME is read as a JVM system property, not as an environment variable.
		return System.getProperty("WEBLOGGER_HOME");
	}
	
	private String getBackupDir() {
		return getHomeDir() + File.separator + "backup";
	}

	/**
	 * Subject and content are joined with a newline and stored as a "mail" notification. A
	 * database error is only logged, so the calling backup still counts as successful.
	 */
	public void insertEmailNotificationRequest(String subject, String content) {
		logger.debug("Inserimento richiesta notifica di backup terminato con successo nel db");
		String text = subject + "\n" + content;
		
		try {
			GeneralNotificationsDAO.insertNotification("mail", text);
		} catch (SQLException e) {
			logger.error("Errore durante l'inserimento di una notifica generale nel db: {}", text);
			logger.error("Stacktrace", e);
		}
	}

}
