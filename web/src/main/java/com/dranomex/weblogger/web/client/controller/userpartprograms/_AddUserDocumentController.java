package com.dranomex.weblogger.web.client.controller.userpartprograms;

import com.dranomex.weblogger.model.entity.UserDocuments;
import com.dranomex.weblogger.web.client.PopupCloseNotifier;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.repository.UserDocumentsRepository;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;
import com.dranomex.weblogger.web.client.util.UploadUtils;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkComponent;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkEvents;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.zkoss.util.media.Media;
import org.zkoss.util.resource.Labels;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

/**
 * Popup for one user document. The upload is held in a temporary file until insert, which saves
 * the database row and then moves the file.
 */
@Controller
@ZkController(name = "addUserDocumentCtl")
public class _AddUserDocumentController extends DLComposer {
	/**
	 * Matched against the lowercased extension; every other extension, and a name with none, is
	 * accepted.
	 */
	private static final String[] NOT_VALID_EXTENSIONS = new String[] { "exe", "com", "bat", "cmd", "htm", "html", "mht", "js" };
	private static final Logger logger = LoggerFactory.getLogger(_AddUserDocumentController.class);
	/**
	 * Key of the notifier in the execution arguments. onInsert and onUndo call the notifier with
	 * no null check.
	 */
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";

	private File userDocument;
	private String originalFileName;

	@Autowired
	private WLWebClientPathUtil pathUtil;
	
	@Autowired
	private UserDocumentsRepository userDocumentsRepository;
	
	@ZkComponent
	private Textbox descriptionBox;

	@ZkComponent
	private Button uploadUserDocumentButton;

	private PopupCloseNotifier popupCloseNotifier;

	@Override
	public void doAfterCompose(Component comp) throws Exception {
		super.doAfterCompose(comp);
		logger.debug("doAfterCompose");

		// sets the extensions that user cannot upload
		((Label)self.getFellow("notValidExtensions")).setValue(Labels.getLabel("addUserDocument.notValidExtensions", new Object[] {
				Arrays.toString(NOT_VALID_EXTENSIONS) }));

		// get the popup close notifier. It is used for showing error messages in the main form.
		popupCloseNotifier = (PopupCloseNotifier) execution.getArg().get(POPUP_CLOSE_NOTIFIER);
	}
	
	/**
	 * Insert button event handler
	 */
	@ZkEvents(events = { @ZkEvent(id = "insertButton"), @ZkEvent(event = Events.ON_OK) })
	public void onInsert() {
		try {
			if (!validate()) {
				return;
			}

			// insert data into the db
			logger.debug("Inserimento dati nel db");
			UserDocuments doc = new UserDocuments();
			doc.setName(originalFileName);
			doc.setDescription(descriptionBox.getValue());
			doc.setUploadDate(new Date());
			// The row is saved before the file is moved. An IOException from the move shows the
			// insert error and the popup stays open.
			userDocumentsRepository.save(doc);
			
			// move file to documents location using the original file name
			FileUtils.moveFile(userDocument, new File(pathUtil.getUserDocumentsPath(), originalFileName));
			
			// close the popup
			popupCloseNotifier.onOkPressed();
			self.detach();
		} catch (IOException e) {
			logger.error("Errore durante l'upload del documento", e);
			MessageBoxUtil.showError("addUserDocument.errMsg.insert");
			return;
		}
	}

	/**
	 * Validates the input data
	 * @return true if data is valid
	 */
	private boolean validate() {
		logger.debug("Validazione input");
		// Old error markers are cleared first. Both checks always run, so every wrong field is
		// marked at once.
		Clients.clearWrongValue(new Component[] { descriptionBox, uploadUserDocumentButton } );
		boolean valid = true;

		if (userDocument == null) {
			logger.debug("Nessun documento caricato");
			Clients.wrongValue(uploadUserDocumentButton, Labels.getLabel("addUserDocument.errMsg.mustUpload"));
			valid = false;
		}

		if (StringUtils.isBlank(descriptionBox.getValue())) {
			logger.debug("Nessuna descrizione inserita");
			Clients.wrongValue(descriptionBox, Labels.getLabel("config.errMsg.notEmpty"));
			valid = false;
		}

		return valid;
	}

	/**
	 * Undo button event handler
	 * @param event
	 */
	@ZkEvents(events = { @ZkEvent(id = "cancelButton"), @ZkEvent(event = Events.ON_CANCEL) })
	public void onUndo(Event event) {
		// Discards any pending upload; deleteQuietly accepts a null file.
		logger.debug("Annullamento richiesto");

		// delete the uploaded file
		FileUtils.deleteQuietly(userDocument);

		// close the popup
		popupCloseNotifier.onCancelPressed();
		self.detach();
	}

	/**
	 * Upload document button event handler.
	 * - check the extension and the name of the file
	 * - upload the file
	 * @param event
	 */
	@ZkEvent(id = "uploadUserDocumentButton", event = Events.ON_UPLOAD)
	public void onUploadDocument(final UploadEvent event) {
		// The extension is checked before the previous upload is discarded, so a rejected
		// extension keeps the earlier file.
		if (!isValidExtension(event.getMedia())) {
			return;
		}

		// delete the previuos file if exists and clear the label
		FileUtils.deleteQuietly(userDocument);
		// From here on a rejected name leaves no upload, and validate will then report mustUpload.
		userDocument = null;
		((Label)self.getFellow("uploadedFileName")).setValue(Labels.getLabel("addUserDocument.noFileUploaded"));

		originalFileName = event.getMedia().getName();

		if (!isPlainFileName(originalFileName)) {
			logger.warn("Nome file non valido: {}", originalFileName);
			MessageBoxUtil.showError("addUserDocument.errMsg.upload");
			return;
		}

		logger.debug("Controllo che non ci sia un file con lo stesso nome");
		// Duplicates are checked against names in the database, not against the documents folder.
		if(!userDocumentsRepository.findByName(originalFileName).isEmpty()) {
			logger.warn("E' presente un documento con lo stesso nome");
			MessageBoxUtil.showError("addUserDocument.errMsg.duplicateDocName");
			return;
		}

		try {
			// upload the file
			userDocument = uploadFile(event);
			((Label)self.getFellow("uploadedFileName")).setValue(originalFileName);
		} catch (IOException e) {
			logger.error("Fallito upload documento", e);
			MessageBoxUtil.showError("addUserDocument.errMsg.upload");
			return;
		}
	}

	/**
	 * Uploads the file of the event to a temporary file. The extension is not checked here.
	 * @param event
	 * @return the uploaded file, or null if the event has no media
	 * @throws IOException
	 */
	private File uploadFile(final UploadEvent event) throws IOException {
		// A null result leaves userDocument null, which validate reports.
		if ((event == null) || (event.getMedia() == null)) {
			return null;
		}

		final Media media = event.getMedia();
		logger.debug("Upload file {} (format = {})", media.getName(), media.getFormat());
		return UploadUtils.upload(media, "userDocument");
	}

	/**
	 * The same rule as in UserPartProgramsController: a non-empty name with no directory part, and
	 * not "." or "..".
	 */
	private static boolean isPlainFileName(final String name) {
		return StringUtils.isNotEmpty(name) && name.equals(FilenameUtils.getName(name))
				&& !".".equals(name) && !"..".equals(name);
	}

	/**
	 * Checks if the file extension is allowed
	 * @param media
	 * @return true if the extension is allowed
	 */
	private boolean isValidExtension(final Media media) {
		logger.debug("Controllo che l'estensione del file non sia pericolosa");
		
		// not valid if contained in the not valid extensions array
		boolean isValid = FilenameUtils.isExtension(StringUtils.lowerCase(media.getName()), NOT_VALID_EXTENSIONS);
		if (isValid) {
			logger.error("File con estensione non valida: {}", media.getName());
			MessageBoxUtil.showError("addUserDocument.errMsg.notValidExtension");
		}
		return !isValid;
	}
}
