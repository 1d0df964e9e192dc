/*
 * Shows the user documents grid, sorted by name, and handles adding and deleting documents. Rows
 * are drawn by UserDocumentsRenderer. For users who are not anonymous, the renderer adds a delete
 * button that carries the document id and name as attributes. The listener built here reads those
 * attributes, asks for confirmation, then deletes the file from the documents directory and the
 * record from the repository. Adding opens the upload popup with a callback that reloads the grid,
 * and every change ends by reloading the whole model from the repository.
 */
package com.dranomex.weblogger.web.client.controller.userdocuments;

import com.dranomex.weblogger.web.client.PopupCloseNotifierAdapter;
import com.dranomex.weblogger.web.client.SecurityUtils;
import com.dranomex.weblogger.web.client.constants.WLWebClientPathUtil;
import com.dranomex.weblogger.web.client.repository.UserDocumentsRepository;
import com.dranomex.weblogger.web.client.ui.MessageBoxUtil;

import cz.datalite.stereotype.Controller;
import cz.datalite.zk.annotation.ZkController;
import cz.datalite.zk.annotation.ZkEvent;
import cz.datalite.zk.annotation.ZkModel;
import cz.datalite.zk.composer.DLComposer;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zkplus.databind.BindingListModelList;
import org.zkoss.zul.Button;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Messagebox;
import org.zkoss.zul.RowRenderer;
import org.zkoss.zul.Window;

/**
 * Controller per la visualizzazione della lista dei documenti disponibili per gli utenti
 */
@Controller
@ZkController(name = "userDocumentsCtl")
public class UserDocumentsController extends DLComposer {

	/**
	 * Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(UserDocumentsController.class);

	/**
	 * Model della grid
	 */
	@ZkModel
	private final ListModelList documentsModel = new BindingListModelList(new LinkedList<>(), true);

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

	@Override
	public void doAfterCompose(final Component comp) throws Exception {
		super.doAfterCompose(comp);

		// renderer specializzato
		final RowRenderer docRenderer = new UserDocumentsRenderer(new EventListener() {
			@Override
			public void onEvent(final Event event) throws Exception {
				// These attributes are set on each delete button by UserDocumentsRenderer.render.
				// The id is stored as a Long and unboxed here.
				final long documentId = (Long) ((Button) event.getTarget()).getAttribute(UserDocumentsRenderer.DOCUMENT_ID_ATTRIBUTE);
				final String documentName = (String) ((Button) event.getTarget()).getAttribute(UserDocumentsRenderer.DOCUMENT_NAME_ATTRIBUTE);

				// mostra finestrella di conferma
				MessageBoxUtil.showWarningQuestion("userdocuments.deleteConfirm", new Object[] { documentName }, new EventListener() {
					@Override
					public void onEvent(final Event event) throws Exception {
						// chiama il metodo per rimuovere il documento solamente se è stato premuto il bottone OK
						if (event.getName().equals(Messagebox.ON_OK)) {
							removeDocument(documentId, documentName);
						}
					}

					private void removeDocument(final long documentId, final String documentName) {
						logger.debug("Richiesta l'eliminazione del documento con id {}", documentId);

						logger.debug("Eliminazione file");
						// The file is located by directory plus document name, the same name under
						// which AddUserDocumentController moved it. deleteQuietly does not throw
						// if the file is already gone.
						FileUtils.deleteQuietly(new File(pathUtil.getUserDocumentsPath(), documentName));

						logger.debug("Eliminazione dati dal db");
						userDocumentsRepository.delete(documentId);

						// ricarica il model della grid
						populateModel();
					}
				});
			}
		});

		final Grid documentsGrid = (Grid) self.getFellow("documentsGrid");

		documentsGrid.setRowRenderer(docRenderer);
		// The delete column stays hidden for anonymous users. This matches the renderer, which
		// adds a delete button to a row only in the same case.
		if (!SecurityUtils.isAnonymous()) {
			logger.debug("Utente loggato, visualizzo la colonna per i pulsanti di eliminazione");
			self.getFellow("deleteColumn").setVisible(true);
		}

		// carica il model della grid
		populateModel();
	}

	/**
	 * Invocato quando si preme il pulsante per l'aggiunta di un documento
	 */
	@ZkEvent(id = "addButton")
	public void addDocument() {
		// prepara i parametri da passare al popup
		final Map<String, Object> args = new HashMap<>();

		// aggiunge l'oggetto callback
		args.put(AddUserDocumentController.POPUP_CLOSE_NOTIFIER, new PopupCloseNotifierAdapter() {
			// override del metodo per l'inserimento
			@Override
			public void onOkPressed() {
				// Only confirming reloads the grid. The adapter's cancel handler is not
				// overridden.
				populateModel();
			}

		});

		final Window window = (Window) Executions.createComponents("/addUserDocumentPopup.zul", null, args); //$NON-NLS-1$
		try {
			window.doModal();
		} catch (final Exception e) {
			logger.error("Errore durante l'apertura della finestra modale di inserimento documento", e);
			MessageBoxUtil.showError("errMsg.genericError"); //$NON-NLS-1$
		}
	}

	/**
	 * Popola il model della grid
	 */
	private void populateModel() {
		logger.debug("Carico i dati nel model della grid");
		documentsModel.clear();
		// The model is cleared and refilled, sorted by name in ascending order.
		documentsModel.addAll(userDocumentsRepository.findAll(new Sort(new Sort.Order(Sort.Direction.ASC, "name"))));
	}

}
