/*
 * Lists the plain files of two server directories (mpf and spf) in two grids, uploads new files
 * into them, deletes files after a confirmation dialog, and copies every file of one directory to
 * a Siemens controller. doAfterCompose gives each grid a renderer, shows the delete columns to
 * non-anonymous users, then fills both models. Every upload or delete refills both models and
 * reassigns them to their grids. doSync picks the first "siemens" device, then reuses or creates
 * and registers an HMIClient for it, connects it if needed and copies file by file. The running
 * flag keeps a second sync from starting while one is in progress.
 */
package com.dranomex.weblogger.web.client.controller.userpartprograms;

import com.dranomex.weblogger.config.WebLoggerConfig;
import com.dranomex.weblogger.config.registry.WebLoggerRegistry;
import com.dranomex.weblogger.poller.exception.ProtocolInitException;
import com.dranomex.weblogger.schema.xcfg.Device;
import com.dranomex.weblogger.web.client.SecurityUtils;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.UploadUtils;
import com.dranomex.weblogger.xml.xcfg.XcfgService;
import com.mcmspa.jfmx.siemens.cnc.HMIClient;
import com.mcmspa.jfmx.siemens.cnc.PlHMIClient;
import com.mcmspa.jfmx.siemens.cnc.SlHMIClient;
import com.mcmspa.jfmx.siemens.cnc.sl.SlCapError;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.media.Media;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.RowRenderer;

@Controller
@ZkController(name = "userPartProgramsCtl")
public class UserPartProgramsController extends DLComposer {

	/**
	 * Set under the instance lock in doSync so that a second sync request returns at once; cleared
	 * in doSync's finally block.
	 */
	private boolean running = false;

	/**
	 * Local directories listed for the grids and written on upload; doSync copies their files
	 * through the matching relative folder on the host named by siemenscn.sync.ip.
	 */
	private static final String PART_PROGRAMS_MPF_PATH = "/home/ubuntu/samba/part_programs/mpf";
	private static final String PART_PROGRAMS_SPF_PATH = "/home/ubuntu/samba/part_programs/spf";

	private static final Logger logger = LoggerFactory.getLogger(UserPartProgramsController.class);

	/**
	 * Holds File objects for the regular files of the mpf directory; populateModel clears and
	 * refills this same instance instead of replacing it.
	 */
	@ZkModel
	private final ListModelList mpfDocumentsModel = new BindingListModelList(new LinkedList<>(), true);
	@ZkModel
	private final ListModelList spfDocumentsModel = new BindingListModelList(new LinkedList<>(), true);

	@Autowired
	private WLWebClientPathUtil pathUtil;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);

		// this event listener is used by rows to delete the row
		// documentName attribute is set to each button and used to identify the document
		RowRenderer mpfDocRenderer = new UserPartProgramsRenderer(PART_PROGRAMS_MPF_PATH, new DeleteDocumentEventListener());
		// The listener reads an absolute path from the clicked button, so the same listener class
		// serves both grids without knowing their directory.
		RowRenderer spdDocRenderer = new UserPartProgramsRenderer(PART_PROGRAMS_SPF_PATH, new DeleteDocumentEventListener());

		Grid mpfDocumentsGrid = (Grid) self.getFellow("mpfDocumentsGrid");
		mpfDocumentsGrid.setRowRenderer(mpfDocRenderer);

		Grid spfDocumentsGrid = (Grid) self.getFellow("spfDocumentsGrid");
		spfDocumentsGrid.setRowRenderer(spdDocRenderer);

		// Only the columns are revealed here; the renderer adds the delete buttons on its own
		// after the same anonymous check.
		if(!SecurityUtils.isAnonymous()) {
			logger.debug("Utente loggato, visualizzo la colonna per i pulsanti di eliminazione");
			self.getFellow("deleteMpfColumn").setVisible(true);
			self.getFellow("deleteSpfColumn").setVisible(true);
		}

		populateMpfModel();
		populateSpfModel();
	}

	/**
	 * Add a part program document
	 *
	 * @param event contains document info
	 */
	@ZkEvent(id = "addMpfButton", event = Events.ON_UPLOAD)
	public void addMpfDocument(final UploadEvent event) {
		// The prefix is passed to UploadUtils.upload for the temporary file.
		addDocument(event, PART_PROGRAMS_MPF_PATH, "partPrograms");
	}

	/**
	 * Sync part programs folder
	 */
	@ZkEvent(id = "syncMpfButton", event = Events.ON_CLICK)
	public void syncMpfFolder(final UploadEvent event) {
		// Arguments are the local directory to list, the folder appended to the sync host in each
		// source path, and the controller-side prefix to which each file name is appended.
		doSync(PART_PROGRAMS_MPF_PATH, "/part_programs/mpf/", "\\\\DH\\MPF.DIR\\");
	}

	/**
	 * Add a part sub program document
	 *
	 * @param event contains document info
	 */
	@ZkEvent(id = "addSpfButton", event = Events.ON_UPLOAD)
	public void addSpfDocument(final UploadEvent event) {
		addDocument(event, PART_PROGRAMS_SPF_PATH, "partSubPrograms");
	}

	/**
	 * Sync sub part programs folder
	 */
	@ZkEvent(id = "syncSpfButton", event = Events.ON_CLICK)
	public void syncSpfFolder(final UploadEvent event) {
		doSync(PART_PROGRAMS_SPF_PATH, "/part_programs/spf/", "\\\\DH\\SPF.DIR\\");
	}

	/**
	 * Add a new document in the specified document folder
	 *
	 * @param event contains all document info
	 * @param basePath the directory where the file must be saved
	 */
	private void addDocument(final UploadEvent event, final String basePath, final String prefix) {
		if ((event == null) || (event.getMedia() == null)) {
			return;
		}

		String originalFileName = event.getMedia().getName();

		// Runs before the duplicate check so that a name with a directory part never reaches the
		// path built below.
		if (!isPlainFileName(originalFileName)) {
			logger.warn("Nome file non valido: {}", originalFileName);
			MessageBoxUtil.showError("addUserDocument.errMsg.upload");
			return;
		}

		logger.debug("Controllo che non ci sia un file con lo stesso nome");
		// A same-named file already in basePath stops the upload with an error, so an existing
		// program is never replaced.
		if(new File(basePath + "/" + originalFileName).exists()) {
			logger.warn("E' presente un file con lo stesso nome");
			MessageBoxUtil.showError("addUserDocument.errMsg.duplicateDocName");
			return;
		}

		try {
			// upload the file and move to documents directory
			final Media media = event.getMedia();
			logger.debug("Upload file {} (format = {})", media.getName(), media.getFormat());
			// The upload goes to a temporary file first and is then moved under its original name;
			// on IOException nothing is refreshed and an error dialog is shown.
			File tmp = UploadUtils.upload(media, prefix);
			FileUtils.moveFile(tmp, new File(basePath, originalFileName));
		} catch (IOException e) {
			logger.error("Fallito upload documento", e);
			MessageBoxUtil.showError("addUserDocument.errMsg.upload");
			return;
		}

		// the grids show the new file at once, as after a delete
		populateMpfModel();
		populateSpfModel();
	}

	/**
	 * FilenameUtils.getName strips any Unix or Windows directory part, so equality fails for such
	 * names: "prog.mpf" passes, while "sub/prog.mpf" and "..\\prog.mpf" fail. "." and ".." are
	 * refused as well.
	 */
	private static boolean isPlainFileName(final String name) {
		return StringUtils.isNotEmpty(name) && name.equals(FilenameUtils.getName(name))
				&& !".".equals(name) && !"..".equals(name);
	}

	/**
	 * Populates mpf objects model
	 */
	private void populateMpfModel() {
		populateModel(mpfDocumentsModel, PART_PROGRAMS_MPF_PATH, "mpfDocumentsGrid");
	}

	/**
	 * Populates spf objects model
	 */
	private void populateSpfModel() {
		populateModel(spfDocumentsModel, PART_PROGRAMS_SPF_PATH, "spfDocumentsGrid");
	}

	@SuppressWarnings("unchecked")
	private void populateModel(ListModelList model, String basePath, String gridId) {
		logger.debug("Carico i dati nel model della grid");

		// clear the ListModel and repopulate it
		model.clear();
		
		File dir = new File(basePath);
		if (dir.exists()) {

			// loop through the directory files
			File[] dirFiles = dir.listFiles();
			for (File f: dirFiles) {
				if (f.isFile()) {
					model.add(f);
				}
			}
		} else {
			logger.error("La directory " + basePath + " non esiste!");
		}

		// assign model to grid
		Grid documentsGrid = (Grid) self.getFellow(gridId);
		documentsGrid.setModel(model);
	}

	/**
	 * Shared click handler for delete buttons. It takes the absolute path stored on the clicked
	 * button, shows a confirmation with that path as the message argument, and deletes only when
	 * OK is chosen.
	 */
	private class DeleteDocumentEventListener implements EventListener {
		@Override
		public void onEvent(Event event) throws Exception {
			final String documentName = (String) ((Button) event.getTarget()).getAttribute(UserPartProgramsRenderer.DOCUMENT_NAME_ATTRIBUTE);
			MessageBoxUtil.showWarningQuestion("partprograms.deleteConfirm", new Object[] { documentName }, new EventListener() {
				@Override
				public void onEvent(Event event) throws Exception {
					if (event.getName().equals(Events.ON_OK)) {
						removeDocument(documentName);
					}
				}

				private void removeDocument(final String documentName) {
					logger.debug("Richiesta l'eliminazione del documento con nome {}", documentName);

					// remove the file
					logger.debug("Eliminazione file");
					// deleteQuietly does not throw; a file it cannot delete simply stays listed
					// after the refresh.
					FileUtils.deleteQuietly(new File(documentName));

					// repopulate the model
					populateMpfModel();
					// Both grids are refilled because nothing here records which directory the
					// file came from.
					populateSpfModel();
				}
			});

		}
	}

	/**
	 * Errors are logged and never reach the caller; the Throwable handler catches all of them,
	 * including ProtocolInitException.
	 */
	private void doSync(String basePath, String srcFolder, String dstFolder) {
		HMIClient hmi = null;

		// The check and set of running happen under one lock, so only one caller proceeds. The
		// early return comes before the try, so the running sync's flag is left for that sync to
		// clear.
		synchronized (this) {
			if (running) {
				// do not run many times
				return;
			}
			running = true;
		}

		try {
			Device device = null;

			// lets get the available devices
			XcfgService xcfgService = WebLoggerRegistry.get(XcfgService.class);
			for (Device d : xcfgService.getDevices()) {
				// Only the first device whose protocol equals "siemens", ignoring case, is used.
				if (d.getProtocol().equalsIgnoreCase("siemens")) {
					device = d;
					break;
				}
			}

			if (device == null) {
				logger.debug("Nessun device siemens configurato");
				return;
			}

			// lets find if the device is already connected
			if (device.getPortId() == null) {
				logger.debug("Trovato device siemens scollegato");
				return;
			}

			String ip = device.getConfig().getIpAddress();
			Integer port = device.getConfig().getPort();
			String version = device.getVersion();

			// reuse the HMIClient already registered for this device, if any
			if (WebLoggerRegistry.contains("SIEMENS_HMI_CONN_" + device.getDeviceId())) {
				hmi  = (HMIClient) WebLoggerRegistry.get("SIEMENS_HMI_CONN_" + device.getDeviceId());
			} else {
				// version information is used to discriminate between solutionline and powerline devices
				if (!StringUtils.isEmpty(version) && version.contains("powerline")) {
					hmi = new PlHMIClient(ip, port);
				} else if (!StringUtils.isEmpty(version) && version.contains("solutionline")) {
					hmi = new SlHMIClient(ip, port);
				} else {
					throw new ProtocolInitException("Impossibile discriminare tra solutionline e powerline");
				}
				// register new HMIClient
				WebLoggerRegistry.register("SIEMENS_HMI_CONN_" + device.getDeviceId(), hmi);
			}

			// connect is called only when checkConnection reports no connection.
			if (!hmi.checkConnection()) {
				logger.info("HMIClient not connected. Try to connect...");
				hmi.connect();
				logger.info("HMIClient connected");
			}

			// lets get the weblogger configuration
			WebLoggerConfig configService = WebLoggerRegistry.get(WebLoggerConfig.class);

			// get weblogger.properties file
			String configFileName = "weblogger.properties";
			PropertiesConfiguration propConfig = configService.getConfig(configFileName);

			File srcDir = new File(basePath);
			// Each file is copied on its own; an exception or a returned SlCapError for one file
			// is logged and the loop goes on.
			for (File f : srcDir.listFiles()) {
				if (f.isFile()) {
					try {
						String issIp = StringUtils.stripToEmpty(propConfig.getString("siemenscn.sync.ip", "127.0.0.1"));
						String src = "//" + issIp + srcFolder + f.getName();
						String dst = dstFolder + f.getName();
						SlCapError error = hmi.copyFile(src, dst);
						if (error != null) {
							logger.error("Errore {}", error);
						}
						logger.debug("File {} copiato in {}", src, dst);

					} catch (Exception e) {
						logger.error("Errore durante la copia del file", e);
					}
				}
			}

			logger.info("Fine sincronizzazione su CN Siemens");

		} catch (Throwable t) {
			logger.error("Errore durante la sincronizzazione su CN Siemens", t);
		} finally {
			// The client is disconnected even though it stays registered, and disconnect errors
			// are swallowed. Resetting running here also covers the early returns inside the try.
			try {
				if (hmi != null) {
					hmi.disconnect();
				}
			} catch (Throwable t) {
				// ignore disconnection errors
			}
			running = false;
		}
	}
}
