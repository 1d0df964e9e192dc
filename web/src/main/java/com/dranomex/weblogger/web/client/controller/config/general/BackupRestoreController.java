/*
 * Page controller for exporting and importing the whole weblogger configuration as a zip archive.
 * On load it proposes a backup name and fills the device code with the system name. The backup
 * button checks both fields and sends the exported archive to the browser as a download. A file
 * uploaded on the restore button is copied to a temporary zip, validated and restored, and a
 * successful restore is followed by a restart of the weblogger.
 */
package com.dranomex.weblogger.web.client.controller.config.general;

import com.dranomex.weblogger.systemconfiguration.SystemConfigurationImportExport;
import com.dranomex.weblogger.util.PlantNameUtil;
import com.dranomex.weblogger.util.SystemUtils;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.wlintegration.WebLoggerController;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.media.Media;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.WrongValueException;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Filedownload;
import org.zkoss.zul.api.Textbox;

@Controller
@ZkController(name = "backupRestoreControllerCtl")
public class BackupRestoreController extends DLComposer {
	private static final long 			serialVersionUID = 1L;
	private static final Logger 		logger = LoggerFactory.getLogger(BackupRestoreController.class);
	
	@ZkComponent private Textbox 		title;
	@ZkComponent private Textbox 		devSn;
	@ZkComponent private Button 		restoreButton;
	@ZkComponent private Button 		backupButton;

	
	@Autowired	private WebLoggerController wlCtl;  
	
	private SystemConfigurationImportExport systemConfigurationImportExport;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		logger.debug("doAfterCompose");
		String nomeFile = "backup.zip";
		// With a plant name, the proposed name is that name with spaces replaced by underscores,
		// then an underscore and today's date as yyyy_MM_dd, so "North Field" gives "North_Field_"
		// followed by the date. Without a plant name the default stays.
		if (StringUtils.isNotBlank(PlantNameUtil.getPlantName())) {
			SimpleDateFormat s	=	new SimpleDateFormat("yyyy_MM_dd");
			nomeFile = PlantNameUtil.getPlantName().replaceAll(" ", "_") + "_" + s.format(new Date());
		} 
		title.setValue(nomeFile);
		devSn.setValue(SystemUtils.getSystemName());
		
		// Get the extractor object
		systemConfigurationImportExport = new SystemConfigurationImportExport();

	}
	
	public void validate() throws WrongValueException {
		logger.debug("validate");
	}
	
	@ZkEvent(id = "backupButton")
	public void onBackup() {
		logger.debug("Backup avviato");
		// Checks run in order and stop at the first failure: blank file name, then blank device
		// code, then the device code pattern.
		if (StringUtils.isBlank(title.getValue()))
			MessageBoxUtil.showError("config.button.backupError", new Object[] { "Backup File" });
		else if (StringUtils.isBlank(devSn.getValue()))
			MessageBoxUtil.showError("config.button.backupError", new Object[] { Labels.getLabel("config.license.code") });
		else if(!checkMachineIdConstraint(devSn.getValue()))
			MessageBoxUtil.showWarning("config.button.backupErrorDevSn");
		else {
			// ".zip" is always appended to the name the user typed before the export builds the
			// archive.
			String nomeFile = title.getValue() + ".zip";
			String devsn 	= devSn.getValue();
			try {
				File zipfile = systemConfigurationImportExport.exportWebloggerConfigurationFile(devsn, nomeFile);
				Filedownload.save(zipfile, "application/zip");
			} catch (Exception e) {
				logger.error(e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	private Boolean checkMachineIdConstraint(String machineId) {
		// Accepts exactly 37 characters: one digit from 1 to 4 followed by 36 letters, digits or
		// hyphens. matches() requires the whole string, so any extra character fails.
		String REGEX = "[1-4]{1}[0-9a-zA-Z\\-]{36}";
		Pattern p = Pattern.compile(REGEX);
		Matcher m = p.matcher(machineId);
		return m.matches();
	}
	
	@ZkEvent(id = "restoreButton", event = "onUpload")
	public void onRestore(UploadEvent evt) {
		  Media media = evt.getMedia();
		  try {
				// The upload is written to a temporary file because the restore methods take a
				// File rather than a stream.
				File file = File.createTempFile("file", ".zip");
			    
			    FileUtils.copyInputStreamToFile(media.getStreamData(), file);
			    restartWebLogger(file);
			    file.deleteOnExit();
			} catch (IOException e) {
				logger.error(e.getMessage());
			}
	}
	
	public boolean restartWebLogger(File file) {
		boolean importWebloggerConfiguration;
		try {

			// Get the extractor object
			SystemConfigurationImportExport systemConfigurationImportExport = new SystemConfigurationImportExport();
			// Validation runs before the restore, so an archive it rejects by throwing never
			// reaches restoreBackup.
			systemConfigurationImportExport.validateBackup(file);
			
			importWebloggerConfiguration = systemConfigurationImportExport.restoreBackup(file);		
			
			// A false result from the restore shows an error and skips the restart; only a
			// successful restore leads to the info box and restartWeblogger(true).
			if (!importWebloggerConfiguration) {
				MessageBoxUtil.showError("config.restoreButton.restoreError");
				return false;
			}
			MessageBoxUtil.showInfo("config.restoreButton.restoreOk");
			wlCtl.restartWeblogger(true);
			return importWebloggerConfiguration;
		}

		catch (IOException | IllegalArgumentException | ZipException e) {
			// Qualche errore avvenuto durante il ripristino del backup, terminare la procedura usando
			// un apposito messaggio di errore all'utente.
			logger.error("Errore durante il ripristino del backup", e);
			MessageBoxUtil.showError("config.restoreButton.restoreError");
		}
		catch (Exception e) {
			// Any other exception clears the busy indicator before showing the generic save error.
			// Both error paths return false.
			Clients.clearBusy();
			MessageBoxUtil.showError("config.errMsg.configSaveError");
		}
		return false;
	}
}
