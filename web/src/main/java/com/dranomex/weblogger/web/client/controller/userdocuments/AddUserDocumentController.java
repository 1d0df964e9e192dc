/*
 * Runs the popup that adds a user document: upload a file, enter a description, then confirm or
 * cancel. An upload first rejects blocked extensions and names already in the repository, then
 * stores the file in a temporary location held in userDocument. The original name is kept in
 * originalFileName. Confirming checks that both a file and a description are present, saves a
 * UserDocuments record, moves the temporary file into the user documents directory under the
 * original name, and calls the opener's callback. Cancelling deletes the temporary file. The
 * callback is read from the execution arguments on compose, so the opener must supply it under
 * POPUP_CLOSE_NOTIFIER.
 */
package com.dranomex.weblogger.web.client.controller.userdocuments;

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
import java.util.Locale;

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
import org.zkoss.zk.ui.event.UploadEvent;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Button;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

/**
 * Composer per la gestione dei pulsanti e dei vari campi nella popup per l'inserimento di un nuovo
 * documento utente
 */
@Controller
@ZkController(name = "addUserDocumentCtl")
public class AddUserDocumentController extends DLComposer {

	/**
	 * Estensioni non valide
	 */
	private static final String[] NOT_VALID_EXTENSIONS = { "exe", "com", "bat", "cmd", "htm", "html", "mht", "js" };

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(AddUserDocumentController.class);

	/**
	 * Chiave del parametro per la notifica di chiusura
	 */
	public static final String POPUP_CLOSE_NOTIFIER = "popupCloseNotifier";

	/**
	 * Upload file
	 */
	private File userDocument;

	/**
	 * Nome originale del file uploadato
	 */
	private String originalFileName;

	/**
	 * Path delle varie utilità
	 */
	@Autowired
	private WLWebClientPathUtil pathUtil;

	/**
	 * Repository per i documenti degli utenti
	 */
	@Autowired
	private UserDocumentsRepository userDocumentsRepository;

	/**
	 * Campo per la descrizione del documento
	 */
	@ZkComponent
	private Textbox descriptionBox;

	/**
	 * Bottone per selezionare il documento
	 */
	@ZkComponent
	private Button uploadUserDocumentButton;

	/**
	 * Callback per l'inserimento
	 */
	private PopupCloseNotifier popupCloseNotifier;

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		logger.debug("doAfterCompose");

		((Label) self.getFellow("notValidExtensions")).setValue(Labels.getLabel("addUserDocument.notValidExtensions", new Object[] { Arrays
				.toString(NOT_VALID_EXTENSIONS) }));

		// UserDocumentsController passes this callback when it opens the popup. Both the insert
		// and the cancel handlers call it before detaching.
		popupCloseNotifier = (PopupCloseNotifier) execution.getArg().get(POPUP_CLOSE_NOTIFIER);

	}

	/**
	 * Invocato quando viene premuto il pulsante per l'inserimento nel db
	 */
	@ZkEvents(events = { @ZkEvent(id = "insertButton"), @ZkEvent(event = "onOK") })
	public void onInsert() {
		try {
			if (!validate()) {
				return;
			}

			logger.debug("Inserimento dati nel db");

			// The stored name is the bare file name, with no path. The list page later uses that
			// same name to find and delete the file in the documents directory.
			final UserDocuments doc = new UserDocuments();
			doc.setName(originalFileName);
			doc.setDescription(descriptionBox.getValue());
			doc.setUploadDate(new Date());

			userDocumentsRepository.save(doc);

			// The file is moved into place only after the record has been saved.
			FileUtils.moveFile(userDocument, new File(pathUtil.getUserDocumentsPath(), originalFileName));

			// chiama il callback
			popupCloseNotifier.onOkPressed();
			// chiude la popup
			self.detach();
		} catch (final IOException e) {
			logger.error("Errore durante l'upload del documento", e);
			MessageBoxUtil.showError("addUserDocument.errMsg.insert");
		}
	}

	/**
	 * Effettuta la validazione dei campi inseriti
	 */
	private boolean validate() {
		logger.debug("Validazione input");
		Clients.clearWrongValue(new Component[] { descriptionBox, uploadUserDocumentButton });

		// Every check runs before returning, so a missing file and an empty description are both
		// flagged in one pass instead of stopping at the first problem.
		boolean valid = true;

		// controllo file uploadato
		if (userDocument == null) {
			logger.debug("Nessun documento caricato");
			Clients.wrongValue(uploadUserDocumentButton, Labels.getLabel("addUserDocument.errMsg.mustUpload"));
			valid = false;
		}

		// isBlank treats null, empty and whitespace-only descriptions as missing.
		if (StringUtils.isBlank(descriptionBox.getValue())) {
			logger.debug("Nessuna descrizione inserita");
			Clients.wrongValue(descriptionBox, Labels.getLabel("config.errMsg.notEmpty"));
			valid = false;
		}

		return valid;

	}

	/**
	 * Invocato quando viene premuto il bottone per annullare l'operazione
	 */
	@ZkEvents(events = { @ZkEvent(id = "cancelButton"), @ZkEvent(event = "onCancel") })
	public void onUndo(final Event event) {
		logger.debug("Annullamento richiesto");

		// elimina il file temporaneo uploadato
		FileUtils.deleteQuietly(userDocument);

		// chiama il callback
		popupCloseNotifier.onCancelPressed();
		// chiude la popup
		self.detach();
	}

	/**
	 * Invocato quando viene uploadato un file
	 */
	@ZkEvent(id = "uploadUserDocumentButton", event = "onUpload")
	public void onUploadDocument(final UploadEvent event) {
		// A blocked extension leaves any earlier upload in place. Only an accepted extension goes
		// on to replace it.
		if (!isValidExtension(event.getMedia())) {
			// estensione non valida
			return;
		}

		// pulisce i riferimenti al precedente file uploadato
		FileUtils.deleteQuietly(userDocument);
		// The previous temporary file and its label are cleared before the duplicate check. If the
		// check then fails, nothing stays uploaded and validate will ask for a new file.
		userDocument = null;
		((Label) self.getFellow("uploadedFileName")).setValue(Labels.getLabel("addUserDocument.noFileUploaded"));

		// tiene solo il nome del file, senza eventuali componenti di path
		originalFileName = FilenameUtils.getName(event.getMedia().getName());

		// controlla che non ci sia un file con lo stesso nome
		// se c'è un file con lo stesso nome solleva un errore
		logger.debug("Controllo che non ci sia un file con lo stesso nome");
		// Documents are stored in one directory under their original name, so a second document
		// with the same name is refused before any upload is done.
		if (!userDocumentsRepository.findByName(originalFileName).isEmpty()) {
			logger.warn("E' presente un documento con lo stesso nome");
			MessageBoxUtil.showError("addUserDocument.errMsg.duplicateDocName");
			return;
		}

		try {
			// uploadFile returns null when the event carries no media. In that case userDocument
			// stays null and the insert is refused by validate.
			userDocument = uploadFile(event);
			((Label) self.getFellow("uploadedFileName")).setValue(originalFileName);
		} catch (final IOException e) {
			logger.error("Fallito upload documento", e);
			MessageBoxUtil.showError("addUserDocument.errMsg.upload");
		}
	}

	/**
	 * Esegue l'upload del file
	 */
	private File uploadFile(final UploadEvent event) throws IOException {
		if (event == null || event.getMedia() == null) {
			return null;
		}

		final Media media = event.getMedia();
		logger.debug("Upload file {} (format = {})", media.getName(), media.getFormat());

		return UploadUtils.upload(media, "userDocument");
	}

	/**
	 * Controlla che l'estensione del file non sia tra quelle non valide
	 */
	private boolean isValidExtension(final Media media) {
		logger.debug("Controllo che l'estensione del file non sia pericolosa");
		// The name is lowercased with Locale.ROOT so that matching is case-insensitive: REPORT.EXE
		// matches "exe". isExtension is true when the name ends in a blocked extension, so the
		// local flag is true for a rejected file and the method returns its negation.
		final boolean isValid = FilenameUtils.isExtension(StringUtils.lowerCase(media.getName(), Locale.ROOT), NOT_VALID_EXTENSIONS);
		if (isValid) {
			logger.error("File con estensione non valida: {}", media.getName());
			MessageBoxUtil.showError("addUserDocument.errMsg.notValidExtension");
		}
		return !isValid;
	}

}
